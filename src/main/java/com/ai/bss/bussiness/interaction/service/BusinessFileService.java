/*
 * Contract for storing, finding and deleting business files, kept either as byte content in the
 * repository or, for images, as files on disk addressed by URL. Searching returns results a page
 * at a time by name and reports the total through the supplied PageInfo.
 */
package com.ai.bss.bussiness.interaction.service;

import com.ai.bss.business.interaction.model.BusinessFile;
import com.ai.bss.business.interaction.model.dto.BusinessFileDto;
import com.ai.bss.business.interaction.model.dto.UploadImageDto;
import com.ai.bss.infrastructure.protocol.PageInfo;

import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface BusinessFileService {

    BusinessFile saveBusinessFile(BusinessFileDto businessFileDto);

    BusinessFile uploadFile(MultipartFile file);

    void deleteBusinessFile(Long fileId);

    List<BusinessFile> findBusinessFile(BusinessFileDto businessFileDto, PageInfo pageInfo);

    BusinessFile findBusinessFIleByFileId(Long fileId);

    UploadImageDto uploadImage(MultipartFile multipartFile) throws NoSuchAlgorithmException, SocketException;
}
