/*
 * Serves one websocket connection on a Netty channel. The first HTTP request must be a websocket
 * upgrade; its tenant, application, model and account query parameters are registered with the
 * channel in ChannelUserMappingService before the handshake is answered. Afterwards only close and
 * ping frames get a reply. When the channel goes inactive its mapping is deleted, and an exception
 * logs and closes the channel.
 */
package com.torvevio.nebula.websocket.server.handler;

import com.torvevio.nebula.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.websocket.server.service.ChannelUserMappingService;
import com.torvevio.nebula.websocket.server.vo.ChannelUserMappingVo;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.ssl.SslHandler;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Handles one websocket connection (a new instance per channel, see NettyServerConfiguration).
 * The opening HTTP request names the connecting user in its query string:
 * ws(s)://host:port/?tenantCode=..&applicationName=..&modelCode=..&account=..
 * The user is registered in ChannelUserMappingService before the handshake is answered, and
 * removed again when the channel closes.
 */
public class GatewayWebSocketHandler extends SimpleChannelInboundHandler<Object> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayWebSocketHandler.class);

    @Autowired
    private ChannelUserMappingService channelUserMappingService;

    @Autowired
    private NettyServerProperties nettyServerProperties;

    /**
     * Set while handling the upgrade request and used again to answer a close frame; it is null
     * until an upgrade has been handled.
     */
    private WebSocketServerHandshaker handshaker;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        // SimpleChannelInboundHandler releases msg once this returns, which is why frame content
        // written back later is retained first.
        if (msg instanceof FullHttpRequest) {
            this.handleHttpRequest(ctx, (FullHttpRequest) msg);
        } else if (msg instanceof WebSocketFrame) {
            this.handleWebSocketFrame(ctx, (WebSocketFrame) msg);
        }
    }

    private void handleHttpRequest(ChannelHandlerContext ctx, FullHttpRequest request) {
        // Only a websocket upgrade request is served on this port.
        if (!request.decoderResult().isSuccess() || !HttpHeaderValues.WEBSOCKET.contentEqualsIgnoreCase(request.headers().get(HttpHeaderNames.UPGRADE, ""))) {
            this.sendHttpResponse(ctx, request, HttpResponseStatus.BAD_REQUEST, "websocket upgrade request expected");
            return;
        }
        QueryStringDecoder queryStringDecoder = new QueryStringDecoder(request.uri());
        // The handshake URL is built from this connection: wss when an SslHandler is in the
        // pipeline, the request's Host header, and the path without its query string.
        String scheme = ctx.pipeline().get(SslHandler.class) != null ? "wss" : "ws";
        String webSocketUrl = scheme + "://" + request.headers().get(HttpHeaderNames.HOST) + queryStringDecoder.path();
        // No subprotocols, extensions allowed, and a frame size limit taken from
        // nettyServerProperties.
        WebSocketServerHandshakerFactory handshakerFactory = new WebSocketServerHandshakerFactory(webSocketUrl, null, true, nettyServerProperties.getMaxBytesLen());
        handshaker = handshakerFactory.newHandshaker(request);
        // newHandshaker returns null for an unsupported websocket version; the reply is a 426
        // response naming the supported version.
        if (handshaker == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
            return;
        }

        ChannelUserMappingVo channelUserMappingVo = new ChannelUserMappingVo();
        // A missing parameter is stored as null.
        channelUserMappingVo.setTenantCode(this.findParameter(queryStringDecoder, "tenantCode"));
        channelUserMappingVo.setApplicationName(this.findParameter(queryStringDecoder, "applicationName"));
        channelUserMappingVo.setModelCode(this.findParameter(queryStringDecoder, "modelCode"));
        channelUserMappingVo.setAccount(this.findParameter(queryStringDecoder, "account"));
        channelUserMappingVo.setChannel(ctx.channel());
        try {
            // Registration comes before the handshake, so a refused user never gets an open
            // websocket; the refusal is a plain-text 400 carrying the exception message.
            channelUserMappingService.createMapping(channelUserMappingVo);
        } catch (RuntimeException e) {
            // A connection that does not name its user completely is refused.
            LOGGER.warn(e.getMessage());
            this.sendHttpResponse(ctx, request, HttpResponseStatus.BAD_REQUEST, e.getMessage());
            return;
        }
        handshaker.handshake(ctx.channel(), request);
    }

    private void handleWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
        if (frame instanceof CloseWebSocketFrame) {
            // Retained because the handshaker writes the frame back after the automatic release;
            // close then shuts the channel, which leads to channelInactive.
            handshaker.close(ctx.channel(), (CloseWebSocketFrame) frame.retain());
        } else if (frame instanceof PingWebSocketFrame) {
            // The ping payload is retained and reused as the pong body, since the pong must carry
            // the same data.
            ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
        }
        // Messages are pushed from the server only; what the user sends is not read.
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Runs for every closed channel, including ones refused before registration, so
        // deleteByChannel may get a channel that has no mapping.
        channelUserMappingService.deleteByChannel(ctx.channel());
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LOGGER.error(cause.getMessage(), cause);
        ctx.close();
    }

    private String findParameter(QueryStringDecoder queryStringDecoder, String name) {
        List<String> values = queryStringDecoder.parameters().get(name);
        // Takes the first value of a repeated parameter, so ?account=a&account=b gives a.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private void sendHttpResponse(ChannelHandlerContext ctx, FullHttpRequest request, HttpResponseStatus status, String text) {
        // String.valueOf writes "null" for a null message, so a null exception message still gives
        // a body.
        FullHttpResponse response = new DefaultFullHttpResponse(request.protocolVersion(), status, Unpooled.copiedBuffer(String.valueOf(text), StandardCharsets.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=UTF-8");
        HttpUtil.setContentLength(response, response.content().readableBytes());
        // The CLOSE listener ends the connection once the response is flushed, for every error
        // reply.
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }
}
