/*
 * Request body pairing business query fields with optional page number and size.
 */
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class RequestParams<T> {

    private T businessParams;

    private Integer pageNumber;

    private Integer pageSize;
}
