/*
 * Serves files from a configured local folder at a configured URL pattern through a Spring MVC
 * resource handler.
 */
package com.ai.bss.bussiness.interaction.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 将image_folder下的图片按image_url发布
 */
@Configuration
public class ImageResourceConfig implements WebMvcConfigurer {

    @Value("${image_folder:Empty}")
    private String imageFolder;
    @Value("${image_url:Empty}")
    private String imageUrl;

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler(imageUrl).addResourceLocations("file:" + imageFolder + "/");
    }
}
