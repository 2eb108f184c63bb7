/*
 * Sends form save, update and data-provision requests to the TableFormOperateRegister whose target
 * class name and operation type both match. It returns whatever JSONObject that register produces.
 * Each method checks that registers are present, looks one up, and throws if none matches.
 */
package com.torvevio.nebula.table.client.local.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.table.client.sdk.enums.OperateEnum;
import com.torvevio.nebula.table.client.sdk.register.TableFormOperateRegister;
import com.torvevio.nebula.table.client.sdk.service.TableFormOperateService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表单操作服务：按类名和操作类型选择策略器执行
 */

@Service
public class TableFormOperateServiceImpl implements TableFormOperateService {
    @Autowired(required = false)
    private List<TableFormOperateRegister> registers;
    @Override
    public JSONObject save(JSONObject jsonObject) {
        // The request carries the fully qualified class name under "original"; only its "data"
        // object is passed to the register.
        String original = jsonObject.getString("original");//类名
        // Registers are injected optionally, so the list may be null; this check then throws
        // NullPointerException at call time instead of failing at startup.
        Validate.notEmpty(registers,"接口TableFormOperateRegister没有任何实现！请检查");
        String code="save";
        TableFormOperateRegister register = getRegister(registers, original, OperateEnum.SAVE);
        Validate.notNull(register,"未查询到相关策略器，请检查！");
        JSONObject data = register.operation(jsonObject.getJSONObject("data"));
        return data;
    }

    @Override
    public JSONObject update(JSONObject jsonObject) {
        String original = jsonObject.getString("original");//类名
        Validate.notEmpty(registers,"接口TableFormOperateRegister没有任何实现！请检查");
        String code="update";
        TableFormOperateRegister register = getRegister(registers, original,OperateEnum.UPDATE);
        Validate.notNull(register,"未查询到相关策略器，请检查！");
        JSONObject data = register.operation(jsonObject.getJSONObject("data"));

        return data;
    }



    @Override
    public JSONObject provideData(String className,  Map condition) {
        Validate.notBlank(className,"类名不能为空！");
        Validate.notEmpty(condition,"条件不能为空！");
        Validate.notEmpty(registers,"接口TableFormOperateRegister没有任何实现！请检查");
        TableFormOperateRegister register = getRegister(registers, className,OperateEnum.PROVIDE_DATA);
        Validate.notNull(register,"未查询到相关策略器，请检查！");
        //转换成JSONObject
        JSONObject jsonObject = new JSONObject(condition);
        JSONObject operation = register.operation(jsonObject);
        return operation;
    }


    /**
     * Returns the first register, in list order, whose class name equals the given name and whose
     * operation type equals the given enum; later matches are ignored. If none matches it returns
     * null, which callers turn into an exception.
     */
    private  TableFormOperateRegister getRegister(List<TableFormOperateRegister> registers,String original,Enum operate){
        //获取策略实现进行执行
        for (TableFormOperateRegister register : registers) {
            if(register.getClazz().getName().equals(original) && register.getOperateType().equals(operate)){
                return register;
            }
        }
        return null;
    }
}
