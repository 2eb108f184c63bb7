/*
 * Jackson serializer for ratio values. It rounds HALF_UP to nine decimals, then removes trailing
 * zeros.
 */
package com.torvevio.nebula.monitor.sdk.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 监控指标中比率（double）的JSON输出：保留至多9位小数，以数字而不是科学计数法的形式写出，
 * 与字段上的 {@code @JsonFormat(pattern = "#.#########")} 一致
 */
public class SerializerDouble extends JsonSerializer<Double> {

    /**
     * Nine decimals, matching the nine # digits after the point in the field pattern.
     */
    private static final int SCALE = 9;

    @Override
    public void serialize(Double value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        if (value == null) {
            gen.writeNull();
            return;
        }
        // BigDecimal cannot hold NaN or infinity (valueOf throws), so these are passed straight to
        // the generator.
        if (value.isNaN() || value.isInfinite()) {
            gen.writeNumber(value);
            return;
        }
        // Example: 0.1234567896 rounds to 0.123456790, and stripping zeros gives 0.12345679.
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(SCALE, RoundingMode.HALF_UP).stripTrailingZeros();
        // stripTrailingZeros turns 100.0 into 1E+2 with scale -2. Resetting the scale to 0 makes
        // it 100, so the value is written without an exponent.
        if (decimal.scale() < 0) {
            decimal = decimal.setScale(0);
        }
        gen.writeNumber(decimal);
    }
}
