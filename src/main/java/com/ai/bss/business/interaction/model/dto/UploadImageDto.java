/*
 * Upload result: the public image URL and its disk location.
 */
package com.ai.bss.business.interaction.model.dto;

import lombok.Data;

@Data
public class UploadImageDto {

    private String imageUrl;

    private String imagePosition;
}
