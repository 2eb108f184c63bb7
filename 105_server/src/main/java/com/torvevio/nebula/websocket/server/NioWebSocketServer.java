/*
 * Starts a Netty WebSocket server on its own thread once Spring hands over the application
 * context. It uses a TLS pipeline when Spring Boot's server SSL settings are present and enabled,
 * and a plain one otherwise. The port and the HTTP aggregation limit come from
 * NettyServerProperties, and the last handler in the pipeline is a GatewayWebSocketHandler fetched
 * from the context for every accepted connection. One boss thread accepts connections and a worker
 * group of at least four threads serves them; both groups are shut down when the server channel
 * closes or startup fails.
 */
package com.torvevio.nebula.websocket.server;

import com.torvevio.nebula.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.websocket.server.handler.GatewayWebSocketHandler;
import com.torvevio.nebula.websocket.server.utils.SSLContextUtil;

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

@Component
public class NioWebSocketServer implements ApplicationContextAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(NioWebSocketServer.class);

    @Autowired
    private NettyServerProperties nettyServerProperties;

    /**
     * Optional: without a ServerProperties bean this stays null and the server falls back to the
     * unencrypted pipeline.
     */
    @Autowired(required = false)
    private ServerProperties serverProperties;

    public NioWebSocketServer() {
    }

    /**
     * Spring calls this after field injection, so both property fields are readable here. The
     * server runs on a separate thread because it blocks until the listening channel closes, which
     * would otherwise stall context startup.
     */
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        // SSL settings are read once here, on the calling thread, and captured by the runnable.
        final Ssl sslInfo = serverProperties != null ? serverProperties.getSsl() : null;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Worker count is the processor count with a floor of four: 2 cores give 4
                // threads, 8 cores give 8.
                int cpuCoreNum = Runtime.getRuntime().availableProcessors();
                if (cpuCoreNum <= 4) {
                    cpuCoreNum = 4;
                }

                LOGGER.info("websocket processing ...... ");

                NioEventLoopGroup boss = new NioEventLoopGroup(1);
                NioEventLoopGroup work = new NioEventLoopGroup(cpuCoreNum);
                try {

                    ServerBootstrap bootstrap = new ServerBootstrap();
                    bootstrap.group(boss, work);
                    bootstrap.channel(NioServerSocketChannel.class);
                    // TLS is chosen only when an Ssl block exists and reports enabled; a block
                    // that is present but disabled still yields plain ws.
                    if (sslInfo != null && sslInfo.isEnabled()) {
                        bootstrap.childHandler(new ChannelInitializerForWss(applicationContext, sslInfo));
                    } else {
                        bootstrap.childHandler(new ChannelInitializerForWs(applicationContext));
                    }

                    // Blocks until the bind completes; a bind failure is rethrown here and still
                    // reaches the finally block, which releases both groups.
                    Channel channel = bootstrap.bind(nettyServerProperties.getPort()).sync().channel();
                    LOGGER.info("websocket processed , port: {} ...... ", nettyServerProperties.getPort());

                    // Parks this thread for the server's lifetime; it returns only after the
                    // listening channel is closed.
                    channel.closeFuture().sync();
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage(), e);
                } finally {
                    boss.shutdownGracefully();
                    work.shutdownGracefully();

                    LOGGER.info("websocket server close ......");
                }
            }

        }, "websocket-main-thread").start();

    }

    /**
     * Non-static so it can read the outer nettyServerProperties for the aggregation limit.
     */
    public class ChannelInitializerForWs extends ChannelInitializer<SocketChannel> {
        private ApplicationContext applicationContext;

        public ChannelInitializerForWs(ApplicationContext applicationContext) {
            this.applicationContext = applicationContext;
        }

        @Override
        protected void initChannel(SocketChannel channel) throws Exception {
            // getBean by type needs exactly one GatewayWebSocketHandler in the context; whether
            // connections share an instance depends on that bean's scope.
            GatewayWebSocketHandler gatewayWebSocketHandler = applicationContext.getBean(GatewayWebSocketHandler.class);
            // Order matters: the codec turns bytes into HTTP objects, the aggregator joins them
            // into full messages of at most maxBytesLen bytes, and only then does the handler see
            // them.
            channel.pipeline().addLast("logging", new LoggingHandler(LogLevel.DEBUG))
                    //设置log监听器，并且日志级别为debug，方便观察运行流程
                    .addLast("http-codec", new HttpServerCodec(65535, 65535, 65535))
                    //设置解码器
                    .addLast("aggregator", new HttpObjectAggregator(nettyServerProperties.getMaxBytesLen()))
                    //聚合器，使用websocket会用到
                    .addLast("http-chunked", new ChunkedWriteHandler())
                    //用于大数据的分区传输
                    .addLast("handler", gatewayWebSocketHandler);//自定义的业务handler
        }
    }

    public class ChannelInitializerForWss extends ChannelInitializer<SocketChannel> {
        private ApplicationContext applicationContext;
        private Ssl sslInfo;

        public ChannelInitializerForWss(ApplicationContext applicationContext, Ssl sslInfo) {
            this.applicationContext = applicationContext;
            this.sslInfo = sslInfo;
        }

        @Override
        protected void initChannel(SocketChannel channel) throws Exception {
            GatewayWebSocketHandler gatewayWebSocketHandler = applicationContext.getBean(GatewayWebSocketHandler.class);
            String keyStorePassword = sslInfo.getKeyStorePassword();
            String keyStore = sslInfo.getKeyStore();
            String keyStoreType = sslInfo.getKeyStoreType();
            // A fresh SSLContext is built from the keystore settings for every accepted
            // connection, and its engine is put in server mode so it answers the client's
            // handshake.
            SSLContext sslContext = SSLContextUtil.createSSLContext(keyStoreType, keyStore, keyStorePassword);
            SSLEngine engine = sslContext.createSSLEngine();
            engine.setUseClientMode(false);
            // The SslHandler must come first so every later handler, the logger included, works on
            // decrypted bytes.
            channel.pipeline()
                    .addLast("ssl-handler", new SslHandler(engine))
                    //设置ssl处理器
                    .addLast("logging", new LoggingHandler(LogLevel.DEBUG))
                    //设置log监听器，并且日志级别为debug，方便观察运行流程
                    .addLast("http-codec", new HttpServerCodec(65535, 65535, 65535))
                    //设置解码器
                    .addLast("aggregator", new HttpObjectAggregator(nettyServerProperties.getMaxBytesLen()))
                    //聚合器，使用websocket会用到
                    .addLast("http-chunked", new ChunkedWriteHandler())
                    //用于大数据的分区传输
                    .addLast("handler", gatewayWebSocketHandler);//自定义的业务handler
        }
    }
}
