/*
 * Builds a relative storage folder from an optional subsystem name, today's date and a random
 * digit, in the form /{subSystem}/{yyyyMMdd}/{d}.
 */
package com.torvevio.nebula.venus.local.service.internal;

import com.torvevio.nebula.venus.sdk.service.file.FileRelativeTemplate;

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
		String relativePath;
		// A null, empty or whitespace subsystem omits that segment, giving /{yyyyMMdd}/{d}.
		if (!StringUtils.isBlank(subSystem)) {
			// nextInt(100) % 10 yields one digit 0 to 9, spreading files over ten subfolders per
			// day; join without a separator simply concatenates the parts.
			relativePath = StringUtils.join(new Serializable[]{"/", subSystem, "/", folderName, "/",
					new Random().nextInt(100) % 10});
		} else {
			relativePath = StringUtils.join(new Serializable[]{"/", folderName, "/", new Random().nextInt(100) % 10});
		}
		return relativePath;
	}
}
