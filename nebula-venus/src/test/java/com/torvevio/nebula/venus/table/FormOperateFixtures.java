/*
 * Spring configuration that adds the beans the table engine looks up for FormModel. formModelCheck
 * records each title it checks in CHECKED_TITLES. The three Register beans, one each for SAVE,
 * UPDATE and PROVIDE_DATA, answer with the fields they were given plus the operation name, so a
 * test can tell which register ran. FormModel is linked to the check through its class annotation
 * and to the registers through getClazz.
 */
package com.torvevio.nebula.venus.table;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.table.client.sdk.annotations.NebulaTableFieldCheck;
import com.torvevio.nebula.table.client.sdk.annotations.NebulaTableModelCheck;
import com.torvevio.nebula.table.client.sdk.enums.OperateEnum;
import com.torvevio.nebula.table.client.sdk.register.TableCheckRegister;
import com.torvevio.nebula.table.client.sdk.register.TableFormOperateRegister;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Test fixture: the TableFormOperateRegister beans a business program gives for its form model
 * (each answers with the data it got and the operation it ran; its title is required), and a model
 * check that records the titles it checked.
 */
@Configuration
public class FormOperateFixtures {

  /**
   * Static so tests can read it without the bean, and a copy-on-write list because the check adds
   * on a server request thread while the test thread reads. It is never cleared, so titles from
   * earlier requests stay in it.
   */
  static final List<String> CHECKED_TITLES = new CopyOnWriteArrayList<>();

  /**
   * The value must equal the getCode of the formModelCheck bean below for the model check to be
   * found.
   */
  @NebulaTableModelCheck("formModelCheck")
  public static class FormModel {
    /**
     * STRING_NOT_NULL makes an empty title a refusal that names the field, as TableFormTest
     * expects.
     */
    @ApiModelProperty("title")
    @NebulaTableFieldCheck("STRING_NOT_NULL")
    private String title;
    private String remark;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getRemark() {
      return remark;
    }

    public void setRemark(String remark) {
      this.remark = remark;
    }
  }

  @Bean
  public TableCheckRegister formModelCheck() {
    return new TableCheckRegister() {
      @Override
      public String getCode() {
        return "formModelCheck";
      }

      @Override
      public String getName() {
        return getCode();
      }

      @Override
      public void check(Object model) {
        // The cast assumes this check is only given FormModel instances.
        CHECKED_TITLES.add(((FormModel) model).getTitle());
      }
    };
  }

  @Bean
  public TableFormOperateRegister formModelSave() {
    return new Register(OperateEnum.SAVE);
  }

  @Bean
  public TableFormOperateRegister formModelUpdate() {
    return new Register(OperateEnum.UPDATE);
  }

  @Bean
  public TableFormOperateRegister formModelProvideData() {
    return new Register(OperateEnum.PROVIDE_DATA);
  }

  static class Register implements TableFormOperateRegister {
    private final OperateEnum operate;

    Register(OperateEnum operate) {
      this.operate = operate;
    }

    @Override
    public String getCode() {
      // The code is "formModel" followed by the operation's string form, for example
      // formModelSAVE, assuming OperateEnum keeps the default toString.
      return "formModel" + operate;
    }

    @Override
    public String getName() {
      return getCode();
    }

    @Override
    public Enum getOperateType() {
      return operate;
    }

    @Override
    public Class getClazz() {
      // TableFormTest reaches these registers by sending FormModel's class name as "original".
      return FormModel.class;
    }

    @Override
    public JSONObject operation(JSONObject jsonObject) {
      // The reply holds every field of the input plus "operate" set to the enum name, for example
      // "SAVE".
      JSONObject result = new JSONObject(jsonObject);
      result.put("operate", operate.name());
      return result;
    }
  }
}
