/*
 * Wraps a request so its body can be read more than once: the constructor drains the original
 * input stream into a byte array, and every getInputStream or getReader call builds a fresh stream
 * over that array. The wrapper has to be created before anything else reads the original stream,
 * since the copy only captures the bytes still unread.
 */
package com.torvevio.nebula.table.client.local.config;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * 缓存请求body的request：NebulaTableDispatcherServlet读取body做校验之后，controller仍能再次读取
 */
public class NebulaTableRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    public NebulaTableRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // Holds the whole body in memory from construction on; an empty body gives a zero-length
        // array, not null.
        this.body = StreamUtils.copyToByteArray(request.getInputStream());
    }

    @Override
    public ServletInputStream getInputStream() {
        // A new ByteArrayInputStream per call lets each reader start at byte 0, so readers never
        // share a position.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // True once every byte has been read, and true at once for an empty body.
                return inputStream.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return inputStream.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        String encoding = getCharacterEncoding();
        // Uses the request's declared encoding, falling back to UTF-8 when none is set; an unknown
        // charset name makes Charset.forName throw.
        Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        return new BufferedReader(new InputStreamReader(getInputStream(), charset));
    }
}
