/*
 * Request body describing a file by name, disk path, URL and MD5.
 */
package com.ai.bss.business.interaction.model.dto;

import lombok.Data;

@Data
public class BusinessFileDto {

    private Long fileId;

    private String fileName;

    private String filePath;

    private String fileUrl;

    private String fileMd5;
}
