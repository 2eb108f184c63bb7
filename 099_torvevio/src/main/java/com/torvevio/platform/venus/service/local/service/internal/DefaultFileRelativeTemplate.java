/*
 * Builds the relative storage directory for an upload from the subsystem name, today's date and a
 * random digit 0–9. The random digit spreads one day's files over ten folders.
 */
package com.torvevio.platform.venus.service.local.service.internal;

import com.torvevio.platform.venus.sdk.service.file.FileRelativeTemplate;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class DefaultFileRelativeTemplate implements FileRelativeTemplate {

    @Override
    public String generatRelativePath(String subSystem, String originalFilename) {
        Date nowDate = new Date();
        String folderName = new SimpleDateFormat("yyyyMMdd").format(nowDate);

        // 形如 /子系统/日期/0-9的随机目录
        String relativePath;
        // A null, empty or whitespace-only subsystem drops that segment, giving "/yyyyMMdd/d"
        // instead of "/sub/yyyyMMdd/d".
        if (!StringUtils.isBlank(subSystem)) {
            // nextInt(100) % 10 yields a digit 0–9, e.g. subSystem "crm" gives "/crm/" + date +
            // "/7".
            relativePath = StringUtils.join(new Serializable[] {"/", subSystem, "/", folderName, "/", new Random().nextInt(100) % 10});
        } else {
            relativePath = StringUtils.join(new Serializable[] {"/", folderName, "/", new Random().nextInt(100) % 10});
        }

        return relativePath;
    }
}
