/*
 * Stores uploaded or server-side files as BusinessFile records whose content is the full byte
 * array; uploaded images are written to a disk folder instead and answered with their URL. Each
 * upload first gets a new name built from its original filename plus the current millisecond. The
 * stream is then either read into bytes for the repository or copied to disk while an MD5 is
 * computed. Folder, server and URL settings come from properties, each defaulting to the literal
 * text Empty when unset. Searches match names by substring and report the total count back through
 * the caller's PageInfo.
 */
package com.ai.bss.bussiness.interaction.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.interaction.model.BusinessFile;
import com.ai.bss.business.interaction.model.dto.BusinessFileDto;
import com.ai.bss.business.interaction.model.dto.UploadImageDto;
import com.ai.bss.business.interaction.repository.BusinessFileRepository;
import com.ai.bss.bussiness.interaction.service.BusinessFileService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class BusinessFileServiceImpl implements BusinessFileService {

    private static final Logger log = LoggerFactory.getLogger(BusinessFileServiceImpl.class);

    @Value("${oss_servers:Empty}")
    private String oss_servers;
    @Value("${img_servers:Empty}")
    private String img_servers;
    /**
     * Root folder that saveBusinessFile resolves client paths against; files that end up outside
     * it are refused.
     */
    @Value("${oss_folder:Empty}")
    private String folder;
    @Value("${software_url:Empty}")
    private String software_url;
    @Value("${image_url:Empty}")
    private String image_url;
    /**
     * Disk folder for uploadImage; the stored path is this folder, a slash and the generated file
     * name.
     */
    @Value("${image_folder:Empty}")
    private String imageFolder;
    @Value("${image_url:Empty}")
    private String imageUrl;

    @Autowired
    BusinessFileRepository businessFileRepository;

    @Override
    public BusinessFile saveBusinessFile(BusinessFileDto businessFileDto) {
        String filePath = businessFileDto.getFilePath();
        BusinessFile businessFile = new BusinessFile();
        businessFile.setFileName(businessFileDto.getFileName());
        try {
            // Takes the text after the last backslash or slash, whichever comes later, so
            // 'in\\2/report.pdf' gives 'report.pdf'. With no separator lastIndexOf yields -1, and
            // the whole path is kept.
            String fileName = filePath.substring(Math.max(filePath.lastIndexOf("\\"), filePath.lastIndexOf("/")) + 1);
            // Both sides are canonicalised so that '..' segments and links are resolved before the
            // containment check; a path such as '../other/x' ends up outside root and is refused.
            Path root = new File(folder).getCanonicalFile().toPath();
            File file = root.resolve(filePath).toFile().getCanonicalFile();
            if (!file.toPath().startsWith(root)) {
                // Being an IOException, this is caught below in the same way as a read failure.
                throw new FileNotFoundException(filePath);
            }
            try (InputStream inputStream = new FileInputStream(file)) {
                byte[] data = this.inputStreamToByte(inputStream);
                businessFile.setFileName(fileName);
                businessFile.setFileContent(data);
            }
        } catch (IOException e) {
            // On any read or containment failure the error is only logged, so the record is still
            // saved, holding the DTO's file name and no content.
            log.error("系统错误", e);
        }
        return businessFileRepository.save(businessFile);
    }

    private String getFileName(MultipartFile multipartFile) {
        String fileName = multipartFile.getOriginalFilename();
        Long date = System.currentTimeMillis();
        // Puts the millisecond clock before every dot, or appends it when there is no dot. With
        // clock 123, 'photo.png' becomes 'photo123.png', 'a.tar.gz' becomes 'a123.tar123.gz' and
        // 'readme' becomes 'readme123'.
        return fileName.contains(".") ? fileName.replace(".", "" + date + ".") : fileName + date;
    }

    /**
     * Only the generated name is set here; uploadImage adds the disk path afterwards.
     */
    public BusinessFileDto transferToBusinessFileDto(MultipartFile multipartFile) {
        BusinessFileDto businessFileDto = new BusinessFileDto();
        String fileName = getFileName(multipartFile);
        businessFileDto.setFileName(fileName);
        return businessFileDto;
    }

    @Override
    public BusinessFile uploadFile(MultipartFile multipartFile) {
        if (multipartFile == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("file"));
        }
        BusinessFileDto businessFileDto = transferToBusinessFileDto(multipartFile);
        //获取文件流
        BusinessFile businessFile = saveFileStream(multipartFile, businessFileDto);
        return businessFileRepository.save(businessFile);
    }

    /**
     * 读取文件流转为字节数组，封装为BusinessFile
     */
    private BusinessFile saveFileStream(MultipartFile multipartFile, BusinessFileDto businessFileDto) {
        // The whole stream is held in memory. An IO failure is logged and rethrown as
        // BaseException, which the controller reports as an error response.
        BusinessFile businessFile = new BusinessFile();
        try (InputStream inputStream = multipartFile.getInputStream()) {
            byte[] data = this.inputStreamToByte(inputStream);
            businessFile.setFileName(businessFileDto.getFileName());
            businessFile.setFileContent(data);

        } catch (IOException e) {
            log.error(e.getMessage());
            throw new BaseException("保存文件失败");
        }
        return businessFile;
    }

    /**
     * Copies the upload to the path in the DTO's fileUrl in 4 KB chunks, feeding each chunk into
     * the MD5 digest so the hash covers exactly the bytes written. It then stores the hex digest
     * on the DTO.
     */
    void saveFile(MultipartFile multipartFile, BusinessFileDto businessFileDto) throws NoSuchAlgorithmException {
        byte[] buffer = new byte[4 * 1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        OutputStream fos = null;
        // The output stream is opened inside the try but closed in finally, so a failure on close
        // is only logged and not rethrown.
        try (InputStream fis = multipartFile.getInputStream()) {
            File file = new File(businessFileDto.getFileUrl());
            fos = new FileOutputStream(file);

            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                md5.update(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            log.error(e.getMessage());
            throw new BaseException("保存文件失败");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        // Signum 1 makes the digest read as a non-negative number before it is converted to hex.
        BigInteger MD5Bi = new BigInteger(1, md5.digest());
        businessFileDto.setFileMd5(MD5Bi.toString(16));
    }

    private byte[] inputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bAOutputStream = new ByteArrayOutputStream();
        int ch;
        // Reads one byte at a time until the stream signals end of input with -1.
        while ((ch = is.read()) != -1) {
            bAOutputStream.write(ch);
        }
        byte data[] = bAOutputStream.toByteArray();
        bAOutputStream.close();
        return data;
    }

    @Override
    public void deleteBusinessFile(Long fileId) {
        // The repository is handed a new entity that carries only the id; no lookup of the stored
        // record happens here first.
        BusinessFile businessFile = new BusinessFile();
        businessFile.setFileId(fileId);
        businessFileRepository.delete(businessFile);
    }

    @Override
    public List<BusinessFile> findBusinessFile(BusinessFileDto businessFileDto, PageInfo pageInfo) {
        BusinessFile probe = new BusinessFile();
        // With the default matcher null properties are ignored, so a null name adds no name
        // condition; otherwise any name containing the given text matches.
        probe.setFileName(businessFileDto.getFileName());
        ExampleMatcher matcher = ExampleMatcher.matching().withStringMatcher(ExampleMatcher.StringMatcher.CONTAINING);
        Page<BusinessFile> page = businessFileRepository.findAll(Example.of(probe, matcher),
                PageRequest.of(pageInfo.getPageNumber(), pageInfo.getPageSize()));
        // The total count is passed back through pageInfo, which the controller reads after this
        // call.
        pageInfo.setTotalNumber(page.getTotalElements());
        return page.getContent();

    }

    @Override
    public BusinessFile findBusinessFIleByFileId(Long fileId) {
        return businessFileRepository.findByFileId(fileId);
    }

    @Override
    public UploadImageDto uploadImage(MultipartFile multipartFile) throws NoSuchAlgorithmException, SocketException {
        if (multipartFile == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("file"));
        }
        BusinessFileDto businessFileDto = transferToBusinessFileDto(multipartFile);
        // The path is the image folder, a slash and the generated name; for example, folder 'img'
        // and 'photo123.png' give 'img/photo123.png'.
        businessFileDto.setFileUrl(imageFolder + "/" + businessFileDto.getFileName());
        // Writes the file and sets the MD5 on the DTO; the MD5 is not copied into the returned
        // UploadImageDto.
        saveFile(multipartFile, businessFileDto);
        UploadImageDto uploadImageDto = new UploadImageDto();
        uploadImageDto.setImageUrl(getImageUrl(businessFileDto.getFileName()));
        uploadImageDto.setImagePosition(businessFileDto.getFileUrl());
        return uploadImageDto;
    }

    private String getImageUrl(String fileName) {
        log.debug(img_servers + image_url.replace("/**", "") + "/" + fileName);
        return img_servers + image_url.replace("/**", "") + "/" + fileName;
    }
}
