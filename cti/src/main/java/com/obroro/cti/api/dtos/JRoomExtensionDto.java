/*
 * Describes a room extension by its number, name, description, language and status. Each field is
 * required: the three strings must be non-empty with at most 20, 50 and 255 characters, and the
 * two enum fields must not be null.
 */
package com.obroro.cti.api.dtos;

import com.obroro.cti.api.enums.EExtensionLanguage;
import com.obroro.cti.api.enums.EExtensionStatus;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

public class JRoomExtensionDto {

  /**
   * NotEmpty rejects null and zero-length strings but accepts a string made only of spaces, so " "
   * passes here.
   */
  @NotEmpty(message = "Extension cannot be empty")
  @Length(max = 20, message = "Extension must be contain a maximum of {max} characters")
  private String extension;

  @NotEmpty(message = "Name cannot be empty")
  @Length(max = 50, message = "Name must be contain a maximum of {max} characters")
  private String name;

  @NotEmpty(message = "Description cannot be empty")
  @Length(max = 255, message = "Description must be contain a maximum of {max} characters")
  private String description;

  /**
   * Only the presence of a value is checked; any EExtensionLanguage or EExtensionStatus constant
   * is accepted.
   */
  @NotNull(message = "Language cannot be null")
  private EExtensionLanguage language;

  @NotNull(message = "Status cannot be null")
  private EExtensionStatus status;

  /**
   * Getters and setters do no checking, so constraints hold only after a validator has run over
   * the object.
   */
  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public EExtensionLanguage getLanguage() {
    return language;
  }

  public void setLanguage(EExtensionLanguage language) {
    this.language = language;
  }

  public EExtensionStatus getStatus() {
    return status;
  }

  public void setStatus(EExtensionStatus status) {
    this.status = status;
  }

  @Override
  public String toString() {
    return "JRoomExtensionDto {" +
            "extension=" + extension +
            ", name=" + name +
            ", description=" + description +
            ", language=" + language +
            ", status=" + status +
            '}';
  }
}
