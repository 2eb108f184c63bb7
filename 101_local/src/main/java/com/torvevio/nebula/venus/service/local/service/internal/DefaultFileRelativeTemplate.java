/*
 * Builds a storage folder path from the optional sub-system, the current date formatted yyyyMMdd
 * and one random digit from 0 to 9, which spreads each day's files over ten subfolders.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.venus.sdk.service.file.FileRelativeTemplate;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件资源的简单实现
 */
public class DefaultFileRelativeTemplate implements FileRelativeTemplate {
    @Override
    public String generatorRelativePath(String subSystem, String originalFilename) {
        Date nowDate = new Date();
        //处理日期的属性
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String folderName = simpleDateFormat.format(nowDate);
        String relativePath;
        // A null, empty or whitespace sub-system is dropped, giving /day/digit instead of
        // /subSystem/day/digit; join with no separator simply concatenates the parts.
        if(!StringUtils.isBlank(subSystem)){
            relativePath = StringUtils.join(new Serializable[]{"/", subSystem, "/", folderName, "/", (new Random()).nextInt(100) % 10});
        } else {
            relativePath = StringUtils.join(new Serializable[]{"/", folderName, "/", (new Random()).nextInt(100) % 10});
        }
        return relativePath;
    }
}
