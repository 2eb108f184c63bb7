/*
 * Checks a password against rules read from PasswordValidateProperties on every call: a minimum
 * length, minimum counts of special characters, digits and ASCII letters, and an optional regular
 * expression. The public validate reads the settings and supplies a default message, then hands
 * them to the static overload. That overload throws from Validate.isTrue at the first rule that
 * fails, with the same message for every rule.
 */
package com.torvevio.nebula.security.local.password;

import com.torvevio.nebula.security.sdk.config.PasswordValidateProperties;
import com.torvevio.nebula.security.sdk.password.PasswordValidateService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PasswordValidateServiceImpl implements PasswordValidateService {

	@Autowired
	private PasswordValidateProperties passwordValidateProperties;

	@Override
	public void validate(String password) {
		// A null or blank password fails here, before any settings are read, with its own message
		// rather than the configured tips.
		Validate.notBlank(password, "密码信息必须填写，请检查!");

		String message = passwordValidateProperties.getTips();
		if (StringUtils.isBlank(message)) {
			message = "password validate illegality";
		}

		int passwordMinLength = passwordValidateProperties.getPasswordMinLength();
		int passwordMinSpecialChartLength = passwordValidateProperties.getPasswordMinSpecialChartLength();
		int passwordMinNumericLength = passwordValidateProperties.getPasswordMinNumericLength();
		int passwordMinChartLength = passwordValidateProperties.getPasswordMinChartLength();
		String passwordStrength = passwordValidateProperties.getPasswordStrength();

		validate(password, message, passwordMinLength, passwordMinSpecialChartLength, passwordMinNumericLength,
				passwordMinChartLength, passwordStrength);
	}

	private static void validate(String password, String message, int passwordMinLength,
			int passwordMinSpecialChartLength, int passwordMinNumericLength, int passwordMinChartLength,
			String passwordStrength) {

		// A limit of zero or below turns the rule off, and the same holds for each count check
		// below.
		if (passwordMinLength > 0) {
			Validate.isTrue(password.length() >= passwordMinLength, message);
		}

		if (passwordMinSpecialChartLength > 0) {
			// Each character outside ASCII letters and digits counts once, so spaces and non-ASCII
			// letters count as special. For example, "ab1!" has one special character, one digit
			// and two letters.
			Pattern pattern = Pattern.compile("[^A-Za-z0-9]"); // 特殊字符即非数字字母
			Matcher matcher = pattern.matcher(password);
			int count = 0;
			while (matcher.find()) {
				count++;
			}
			Validate.isTrue(count >= passwordMinSpecialChartLength, message);
		}

		if (passwordMinNumericLength > 0) {
			Pattern pattern = Pattern.compile("[0-9]"); // 数字
			Matcher matcher = pattern.matcher(password);
			int count = 0;
			while (matcher.find()) {
				count++;
			}
			Validate.isTrue(count >= passwordMinNumericLength, message);
		}

		if (passwordMinChartLength > 0) {
			Pattern pattern = Pattern.compile("[A-Za-z]"); // 字母
			Matcher matcher = pattern.matcher(password);
			int count = 0;
			while (matcher.find()) {
				count++;
			}
			Validate.isTrue(count >= passwordMinChartLength, message);
		}
		// The pattern is compiled on every call and uses find, so it only has to occur somewhere
		// in the password; it must be anchored to constrain the whole string.
		if (StringUtils.isNotBlank(passwordStrength)) {
			Pattern pattern = Pattern.compile(passwordStrength);
			Matcher matcher = pattern.matcher(password);
			Validate.isTrue(matcher.find(), message);
		}
	}
}
