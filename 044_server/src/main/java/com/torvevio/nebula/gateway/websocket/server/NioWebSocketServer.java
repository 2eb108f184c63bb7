/*
 * Starts a Netty WebSocket server on a thread of its own once Spring passes this bean its
 * application context, listening on the port from NettyServerProperties. setApplicationContext
 * reads Spring Boot's server SSL settings and picks ChannelInitializerForWss when SSL is present
 * and enabled, and ChannelInitializerForWs otherwise. Each accepted connection gets a pipeline of
 * HTTP decoding, aggregation up to maxBytesLen, chunked writing and a GatewayWebSocketHandler
 * taken from the context. The thread blocks until the server channel closes, then shuts both event
 * loop groups down.
 */
package com.torvevio.nebula.gateway.websocket.server;

import com.torvevio.nebula.gateway.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.gateway.websocket.server.handler.GatewayWebSocketHandler;
import com.torvevio.nebula.gateway.websocket.server.utils.SSLContextUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.web.server.Ssl;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * nio wsot 实现类，启动并初始化websocket服务
 * 
 */
@Component
public class NioWebSocketServer implements ApplicationContextAware {
	private static final Logger LOGGER = LoggerFactory.getLogger(NioWebSocketServer.class);

	@Autowired
	private NettyServerProperties nettyServerProperties;

	/**
	 * Optional: with no ServerProperties bean this stays null and the server runs without TLS.
	 */
	@Autowired(required = false)
	private ServerProperties serverProperties;

	@Override
	public void setApplicationContext(final ApplicationContext applicationContext)
			throws BeansException {
		// Read before the thread starts; a null ServerProperties or a missing Ssl block both lead
		// to the plain ws initializer.
		final Ssl sslInfo = serverProperties == null ? null : serverProperties.getSsl();
		// Runs on a named thread because closeFuture().sync() blocks until shutdown, which would
		// otherwise hold up the thread that Spring calls this method on.
		Thread nettyServerMainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Worker thread count is the core count with a floor of 4: 2 cores gives 4
				// threads, 8 cores gives 8.
				int processors = Runtime.getRuntime().availableProcessors();
				if (processors <= 4) {
					processors = 4;
				}
				LOGGER.info("websocket processing ...... ");
				// One boss thread accepts connections and hands each to the work group, which does
				// the reads and writes.
				final NioEventLoopGroup boss = new NioEventLoopGroup(1);
				final NioEventLoopGroup work = new NioEventLoopGroup(processors);
				try {
					final ServerBootstrap bootstrap = new ServerBootstrap();
					bootstrap.group(boss, work);
					bootstrap.channel(NioServerSocketChannel.class);
					if (sslInfo != null && sslInfo.isEnabled())
						bootstrap.childHandler(new ChannelInitializerForWss(applicationContext, sslInfo));
					else
						bootstrap.childHandler(new ChannelInitializerForWs(applicationContext));
					// sync() waits for the bind to finish; a bind failure is not an
					// InterruptedException, so it leaves run() past the catch, though the finally
					// block still shuts the groups down.
					final Channel channel = bootstrap.bind(nettyServerProperties.getPort()).sync().channel();
					LOGGER.info("websocket processed , port: {} ...... ", nettyServerProperties.getPort());
					channel.closeFuture().sync();
				} catch (final InterruptedException e) {
					e.printStackTrace(System.out);
					LOGGER.error(e.getMessage(), e);
				} finally {
					boss.shutdownGracefully();
					work.shutdownGracefully();
					LOGGER.info("websocket server close ......");
				}
			}
		}, "websocket-main-thread");
		nettyServerMainThread.start();
	}

	/**
	 * Non-static inner class, so it reads the enclosing bean's nettyServerProperties for the
	 * aggregator limit.
	 */
	public class ChannelInitializerForWs extends ChannelInitializer<SocketChannel> {
		private ApplicationContext applicationContext;

		public ChannelInitializerForWs(ApplicationContext applicationContext) {
			this.applicationContext = applicationContext;
		}

		@Override
		protected void initChannel(SocketChannel ch) throws Exception {
			// GatewayWebSocketHandler is prototype-scoped in NettyServerConfiguration, so each
			// connection gets its own handler instance.
			GatewayWebSocketHandler gatewayWebSocketHandler = (GatewayWebSocketHandler) applicationContext
					.getBean(GatewayWebSocketHandler.class);
			ch.pipeline().addLast("logging", new LoggingHandler(LogLevel.DEBUG))// 设置log监听器，并且日志级别为debug
					.addLast("http-codec", new HttpServerCodec(65535, 65535, 65535))// 设置解码器
					.addLast("aggregator", new HttpObjectAggregator(nettyServerProperties.getMaxBytesLen()))// 聚合器，最大长度取自配置
					.addLast("http-chunked", new ChunkedWriteHandler())// 用于大数据的分区传输
					.addLast("handler", gatewayWebSocketHandler);// 自定义的业务handler
		}
	}

	/**
	 * Same pipeline as ChannelInitializerForWs with an SslHandler placed first, so every later
	 * handler sees decrypted bytes.
	 */
	public class ChannelInitializerForWss extends ChannelInitializer<SocketChannel> {
		private ApplicationContext applicationContext;
		private Ssl sslInfo;

		public ChannelInitializerForWss(ApplicationContext applicationContext, Ssl sslInfo) {
			this.applicationContext = applicationContext;
			this.sslInfo = sslInfo;
		}

		@Override
		protected void initChannel(SocketChannel ch) throws Exception {
			GatewayWebSocketHandler gatewayWebSocketHandler = (GatewayWebSocketHandler) applicationContext
					.getBean(GatewayWebSocketHandler.class);
			// The keystore is loaded and the SSLContext built again for every new connection, from
			// the server.ssl keystore type, location and password.
			String pwd = sslInfo.getKeyStorePassword();
			String keyStore = sslInfo.getKeyStore();
			String keyStoreType = sslInfo.getKeyStoreType();
			SSLContext sc = SSLContextUtil.createSSLContext(keyStoreType, keyStore, pwd);
			// ssl-> engine
			SSLEngine engine = sc.createSSLEngine();
			// Server mode makes the engine wait for the client's hello rather than start a
			// handshake itself.
			engine.setUseClientMode(false);

			ch.pipeline().addLast("ssl-handler", new SslHandler(engine))
					.addLast("logging", new LoggingHandler(LogLevel.DEBUG))// 设置log监听器，并且日志级别为debug
					.addLast("http-codec", new HttpServerCodec(65535, 65535, 65535))// 设置解码器
					.addLast("aggregator", new HttpObjectAggregator(nettyServerProperties.getMaxBytesLen()))// 聚合器，最大长度取自配置
					.addLast("http-chunked", new ChunkedWriteHandler())// 用于大数据的分区传输
					.addLast("handler", gatewayWebSocketHandler);// 自定义的业务handler
		}
	}
}
