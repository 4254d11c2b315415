/*
 * Exposes the business file operations as POST endpoints under /dmp/file, each one handing its
 * work to BusinessFileService. The two upload endpoints catch any exception and turn it into an
 * error ResponseResult that carries the exception's message. The save, delete and lookup endpoints
 * let failures propagate. The paged search builds a PageInfo, lets the service fill in its total
 * count, and returns that total together with the page's rows.
 */
package com.ai.bss.bussiness.interaction.controller;

import com.ai.bss.business.interaction.model.BusinessFile;
import com.ai.bss.business.interaction.model.dto.BusinessFileDto;
import com.ai.bss.business.interaction.model.dto.UploadImageDto;
import com.ai.bss.bussiness.interaction.service.BusinessFileService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/dmp/file")
public class BusinessFileController {

    @Autowired
    BusinessFileService businessFileService;

    @ResponseBody
    @RequestMapping(value = "/savaBusinessFile", method = RequestMethod.POST)
    public BusinessFile savaBusinessFile(@RequestBody BusinessFileDto businessFileDto) {
        return businessFileService.saveBusinessFile(businessFileDto);
    }

    @ResponseBody
    @RequestMapping(value = "/uploadFileStream", method = RequestMethod.POST)
    public ResponseResult uploadFile(@RequestBody(required=false) MultipartFile file) {
        try {
            BusinessFile businessFile = businessFileService.uploadFile(file);
            return ResponseResult.sucess(businessFile);
        } catch(Exception ex) {
            return ResponseResult.error(ex.getMessage());
        }
    }


    @ResponseBody
    @RequestMapping(value = "/deleteBusinessFile", method = RequestMethod.POST)
    public void deleteBusinessFile(@RequestBody BusinessFileDto businessFileDto) {
        Long id = businessFileDto.getFileId();
        businessFileService.deleteBusinessFile(id);
    }

    @ResponseBody
    @RequestMapping(value = "/findBusinessFile", method = RequestMethod.POST)
    public ResponseResult findBusinessFile(@RequestBody RequestParams<BusinessFileDto> requestParams) {
        BusinessFileDto businessFileDto = requestParams.getBusinessParams();
        // Clients send 1-based page numbers and the repository expects 0-based ones, so 3 becomes
        // 2; null, 0 or a negative number all fall back to the first page (0). Page size falls
        // back to 10 in the same way.
        int pageNumber = requestParams.getPageNumber() == null || requestParams.getPageNumber() < 1 ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null || requestParams.getPageSize() < 1 ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber,pageSize);
        List<BusinessFile> businessFiles = businessFileService.findBusinessFile(businessFileDto, page);
        // The total is read from the same PageInfo after the call, because the service sets it
        // there while running the query.
        return ResponseResult.sucess(page.getTotalNumber(),businessFiles);
    }

    @ResponseBody
    @RequestMapping(value = "/findBusinessFileById", method = RequestMethod.POST)
    public ResponseResult findBusinessFileById(@RequestBody BusinessFileDto businessFileDto) {
        BusinessFile businessFile = businessFileService.findBusinessFIleByFileId(businessFileDto.getFileId());
        return ResponseResult.sucess(businessFile);
    }

    @ResponseBody
    @RequestMapping(value = "/uploadFile", method = RequestMethod.POST)
    public ResponseResult uploadCaptureImage(@RequestBody(required=false) MultipartFile file) {
        try {
            UploadImageDto uploadImageDto = businessFileService.uploadImage(file);
            return ResponseResult.sucess(uploadImageDto);
        } catch (Exception ex) {
            return ResponseResult.error(ex.getMessage());
        }

    }
}
