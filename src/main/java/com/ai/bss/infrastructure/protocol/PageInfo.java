/*
 * Page number and size fixed at construction, with the total filled in later.
 */
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

/**
 * 分页信息，页码从0开始
 */
@Data
public class PageInfo {

    private final int pageNumber;

    private final int pageSize;

    private long totalNumber;
}
