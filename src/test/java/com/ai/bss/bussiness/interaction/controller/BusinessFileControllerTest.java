/*
 * Drives the file endpoints under /dmp/file through MockMvc against the full Spring context and
 * checks the JSON they return. Every upload goes through upload, which sends the same ten-byte
 * payload as the multipart part named file, so content checks compare against its Base64 form.
 * uploadId links an upload to later calls by reading the generated id from the response. All tests
 * share one application context and database, so records created in one test stay visible to later
 * ones. Tests that write into oss_folder or image_folder delete that file as their last step.
 */
package com.ai.bss.bussiness.interaction.controller;

import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.matchesPattern;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class BusinessFileControllerTest {

    private static final byte[] BYTES = "hello file".getBytes();

    /**
     * Jackson writes byte[] as Base64, so this is the form fileContent takes in every response.
     */
    private static final String CONTENT = Base64.getEncoder().encodeToString(BYTES);

    @Autowired
    MockMvc mockMvc;

    /**
     * Read from the same properties the application uses, so each test writes where the controller
     * looks.
     */
    @Value("${image_folder}")
    String imageFolder;

    @Value("${oss_folder}")
    String ossFolder;

    private ResultActions postJson(String path, String json) throws Exception {
        return mockMvc.perform(post("/dmp/file" + path).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Sends BYTES as the part named file, with the given original name and no content type.
     */
    private ResultActions upload(String path, String name) throws Exception {
        return mockMvc.perform(multipart("/dmp/file" + path).file(new MockMultipartFile("file", name, null, BYTES)));
    }

    /**
     * JsonPath may return an Integer or a Long depending on the size of the id, so the value is
     * widened through Number.
     */
    private long uploadId(String name) throws Exception {
        String body = upload("/uploadFileStream", name).andReturn().getResponse().getContentAsString();
        return ((Number) JsonPath.read(body, "$.data.fileId")).longValue();
    }

    @Test
    void savaBusinessFileReadsTheFileOnDisk() throws Exception {
        // The file is placed inside oss_folder because only files there are expected to be read;
        // the directory is created in case it does not exist yet.
        Path file = Files.write(Files.createDirectories(Path.of(ossFolder)).resolve("disk.txt"), BYTES);
        // The reply is the bare entity, not a ResponseResult. Its name should end with the file's
        // own name rather than the given one.
        postJson("/savaBusinessFile", "{\"fileName\":\"given\",\"filePath\":\"" + file + "\"}")
                .andExpect(jsonPath("$.fileId").isNumber())
                .andExpect(jsonPath("$.fileName", endsWith("disk.txt")))
                .andExpect(jsonPath("$.fileContent").value(CONTENT));
        Files.delete(file);
    }

    @Test
    void savaBusinessFileKeepsTheGivenNameWhenThePathCannotBeRead(@TempDir Path dir) throws Exception {
        // A readable file outside oss_folder, placed in a JUnit temporary directory that is
        // removed after the test.
        Path outsideOssFolder = Files.write(dir.resolve("outside.txt"), BYTES);
        // There are two cases: a path inside oss_folder with no file behind it, and a real file
        // outside that folder. In both, the record keeps the given name and stores no content.
        for (Path path : new Path[] {Path.of(ossFolder, "none.txt"), outsideOssFolder}) {
            postJson("/savaBusinessFile", "{\"fileName\":\"given\",\"filePath\":\"" + path + "\"}")
                    .andExpect(jsonPath("$.fileId").isNumber())
                    .andExpect(jsonPath("$.fileName").value("given"))
                    .andExpect(jsonPath("$.fileContent").value(nullValue()));
        }
    }

    @Test
    void uploadFileStreamSavesTheBytesUnderATimedName() throws Exception {
        // The timed name puts digits before the extension, so stream.txt becomes stream, then
        // digits, then .txt.
        upload("/uploadFileStream", "stream.txt")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.fileName", matchesPattern("stream\\d+\\.txt")))
                .andExpect(jsonPath("$.data.fileContent").value(CONTENT));
        // With no extension, the digits are appended to the end of the name.
        upload("/uploadFileStream", "stream").andExpect(jsonPath("$.data.fileName", matchesPattern("stream\\d+")));
    }

    @Test
    void findBusinessFileByIdGivesTheRecord() throws Exception {
        long id = uploadId("byid.txt");
        postJson("/findBusinessFileById", "{\"fileId\":" + id + "}")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.fileId").value(id))
                .andExpect(jsonPath("$.data.fileContent").value(CONTENT));
    }

    @Test
    void findBusinessFileGivesAPageOfMatchesAndTheirTotal() throws Exception {
        uploadId("findme.txt");
        uploadId("findme.txt");
        uploadId("other.txt");
        // pageNumber 1 with size 1 is the second page, because pages count from 0. total still
        // counts both matches while data holds only one. The filter findme matches the timed names
        // findme<digits>.txt but not other.txt, so matching is not exact equality.
        postJson("/findBusinessFile", "{\"businessParams\":{\"fileName\":\"findme\"},\"pageNumber\":1,\"pageSize\":1}")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].fileName", startsWith("findme")));
        // Without page fields, all matches come back in one list.
        postJson("/findBusinessFile", "{\"businessParams\":{\"fileName\":\"findme\"}}")
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.data.length()").value(2));
    }

    @Test
    void deleteBusinessFileRemovesTheRecord() throws Exception {
        long id = uploadId("gone.txt");
        postJson("/deleteBusinessFile", "{\"fileId\":" + id + "}").andExpect(status().isOk());
        // Looking up the deleted id should give null data.
        postJson("/findBusinessFileById", "{\"fileId\":" + id + "}")
                .andExpect(jsonPath("$.data").value(nullValue()));
    }

    @Test
    void uploadFileWritesTheImageUnderImageFolder() throws Exception {
        String body = upload("/uploadFile", "image.png")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.imageUrl", matchesPattern("http://localhost:8080/image/image\\d+\\.png")))
                .andReturn().getResponse().getContentAsString();
        String position = JsonPath.read(body, "$.data.imagePosition");
        assertTrue(position.startsWith(imageFolder));
        assertArrayEquals(BYTES, Files.readAllBytes(Path.of(position)));
        String imageUrl = JsonPath.read(body, "$.data.imageUrl");
        // Stripping the host leaves the path that ImageResourceConfig maps onto image_folder. This
        // GET therefore checks that the written file is served back byte for byte.
        mockMvc.perform(get(imageUrl.substring("http://localhost:8080".length())))
                .andExpect(status().isOk())
                .andExpect(content().bytes(BYTES));
        Files.delete(Path.of(position));
    }

    @Test
    void uploadsWithoutAFilePartAnswerAnErrorNamingFile() throws Exception {
        for (String path : new String[] {"/uploadFileStream", "/uploadFile"}) {
            // No file part is sent at all, and both upload endpoints should answer an error whose
            // message is paramNotNull for file.
            mockMvc.perform(multipart("/dmp/file" + path))
                    .andExpect(jsonPath("$.success").value(false))
                    .andExpect(jsonPath("$.message").value("参数file不能为空"));
        }
    }
}
