package com.torvevio.nebula.clients;

import com.torvevio.nebula.venus.client.sdk.annotation.EsFieldType;
import com.torvevio.nebula.venus.client.sdk.annotation.PhotoWallField;
import com.torvevio.nebula.venus.client.sdk.register.PhotoWallRegister;
import com.torvevio.nebula.venus.client.sdk.vo.PhotoWallRegisterForm;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * A photo-wall type that the tests' client program registers besides 091's sample, with a code of
 * its own each run: the servlet program saves the structure of a code once (saving it again runs
 * the given native delete, which MariaDB refuses).
 */
@Configuration(proxyBeanMethods = false)
public class TestPhotoWallType {

  static final String CODE = "clientsVisits" + System.currentTimeMillis();

  public static class VisitForm extends PhotoWallRegisterForm {

    private static final long serialVersionUID = 1L;

    @PhotoWallField(fieldName = "remark", analyzer = true, esFieldType = EsFieldType.TEXT)
    private String remark;

    public String getRemark() {
      return remark;
    }

    public void setRemark(String remark) {
      this.remark = remark;
    }
  }

  @Bean
  public PhotoWallRegister<VisitForm> visitRegister() {
    return new PhotoWallRegister<VisitForm>() {
      @Override
      public String code() {
        return CODE;
      }

      @Override
      public String name() {
        return "store visits";
      }

      @Override
      public Class<VisitForm> formClass() {
        return VisitForm.class;
      }
    };
  }
}
