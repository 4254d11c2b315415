/*
 * JSON envelope holding a success flag, an error message, a total count for paged lists, and the
 * payload.
 */
package com.ai.bss.infrastructure.protocol;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResponseResult {

    /**
     * The generated constructor takes the fields in declaration order, so the factories below
     * depend on that order.
     */
    private boolean success;

    private String message;

    private Long total;

    private Object data;

    public static ResponseResult sucess(Object data) {
        return new ResponseResult(true, null, null, data);
    }

    public static ResponseResult sucess(long total, Object data) {
        return new ResponseResult(true, null, total, data);
    }

    public static ResponseResult error(String message) {
        return new ResponseResult(false, message, null, null);
    }
}
