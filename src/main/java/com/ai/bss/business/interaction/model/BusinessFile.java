/*
 * JPA entity keeping a file's name and its raw bytes in one row, with a database-generated id.
 */
package com.ai.bss.business.interaction.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import lombok.Data;

@Data
@Entity
public class BusinessFile {

    /**
     * With IDENTITY the id only exists once the insert has run.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long fileId;

    private String fileName;

    @Lob
    private byte[] fileContent;
}
