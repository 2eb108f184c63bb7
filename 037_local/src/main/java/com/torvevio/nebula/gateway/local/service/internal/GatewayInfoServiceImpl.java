/*
 * Creates, updates and lists gateway records through the gateway repository. create validates the
 * input, rejects a gateway code that already exists or a blank remark, and stamps the creation and
 * modification audit fields before saving. update loads the stored record by id, copies only the
 * remark across, refreshes the modification account and time, and saves.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.GatewayInfo;
import com.torvevio.nebula.gateway.local.repository.GatewayInfoRepository;
import com.torvevio.nebula.gateway.local.service.GatewayInfoService;

import java.util.Date;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GatewayInfoServiceImpl implements GatewayInfoService {

    @Autowired
    private GatewayInfoRepository gatewayInfoRepository;

    @Override
    @Transactional
    public GatewayInfo create(GatewayInfo gatewayInfo) {
        Validate.notNull(gatewayInfo, "错误的网关信息，请检查!!");
        // Clearing the id makes the repository treat the record as new rather than one chosen by
        // the caller.
        gatewayInfo.setId(null);

        // 校验数据编码
        String gatewayCode = gatewayInfo.getGatewayCode();
        // Any existing record with the same code makes Validate.isTrue throw
        // IllegalArgumentException, so gateway codes stay unique.
        GatewayInfo currentGatewayInfo = gatewayInfoRepository.findByGatewayCode(gatewayCode);
        Validate.isTrue(currentGatewayInfo == null, "当前使用的网关编号信息已经存在，请检查!!");

        // 备注
        String remark = gatewayInfo.getRemark();
        Validate.notBlank(remark, "当前网关的备注说明信息必须填写!!");

        // 更改当前的传入数据的创建人信息

        Date now = new Date();
        // Creation and modification fields share one fixed account, name and timestamp, so a new
        // record's create and modify times are equal.
        gatewayInfo.setCreateAccount("admin");
        gatewayInfo.setCreateName("超级管理员");
        gatewayInfo.setCreateTime(now);
        gatewayInfo.setModifyAccount("admin");
        gatewayInfo.setModifyName("超级管理员");
        gatewayInfo.setModifyTime(now);

        gatewayInfoRepository.save(gatewayInfo);

        return gatewayInfo;
    }

    @Override
    @Transactional
    public GatewayInfo update(GatewayInfo gatewayInfo) {
        Validate.notNull(gatewayInfo, "错误的网关信息，请检查!!");

        String id = gatewayInfo.getId();
        Validate.notBlank(id, "网关信息的id编号必须传入，请检查!!");

        // Input fields other than id and remark are ignored; the stored record is the one that is
        // changed and saved.
        GatewayInfo currentGatewayInfo = gatewayInfoRepository.findById(id).orElse(null);
        Validate.notNull(currentGatewayInfo, "未找到指定的编号信息，请检查!!");

        // 备注
        String remark = gatewayInfo.getRemark();
        Validate.notBlank(remark, "当前网关的备注说明信息必须填写!!");

        // 设置当前网关信息的备注说明
        currentGatewayInfo.setRemark(gatewayInfo.getRemark());

        // 更改本次网关信息的最后修改人
        Date now = new Date();
        // Only the modify account and time change; the modify name keeps its stored value.
        currentGatewayInfo.setModifyAccount("admin");
        currentGatewayInfo.setModifyTime(now);

        // 不返回资源桶信息
        currentGatewayInfo.setBucketInfos(null);

        gatewayInfoRepository.save(currentGatewayInfo);
        return currentGatewayInfo;
    }

    @Override
    public List<GatewayInfo> findAll() {
        // Returns the repository list as is, without filtering.
        List<GatewayInfo> gateways = gatewayInfoRepository.findAll();
        return gateways;
    }
}
