/*
 * Issues an RSA key pair on request, returning the public key to the caller and writing the
 * private key only to Redis. create generates the pair with RSAUtils and Base64-encodes both
 * halves. It then stores them through RedisMutexService under one fixed key and returns the public
 * key text.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.common.util.RSAUtils;

import io.swagger.annotations.Api;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Base64Utils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * RSA密钥管理 控制器
 */
@Api(value = "BucketInfoController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/rsa")
public class RSAController extends BaseController {
    private static final Logger LOGGER = LoggerFactory.getLogger(RSAController.class);

    @Autowired
    private RedisMutexService redisMutexService;

    // One fixed key is used for every generated pair; according to the storage comment below,
    // pairs are told apart by their public key text.
    private static final String REDIS_KEY = "_gateway_privateKey";

    /**
     * 创建基于RSA的公钥和密钥
     */
    @PostMapping(value = "createAppKey")
    public ResponseModel create() {
        try {
            Pair<PublicKey, PrivateKey> pair = RSAUtils.create();
            PublicKey publicKey = pair.getLeft();
            PrivateKey privateKey = pair.getRight();
            byte[] publicEncodedBytes = publicKey.getEncoded();
            byte[] privateEncodedBytes = privateKey.getEncoded();
            // The public key uses the URL-safe Base64 alphabet and the private key the standard
            // one, so code that reads either back must decode it with the matching variant.
            String publicKeyContent = Base64Utils.encodeToUrlSafeString(publicEncodedBytes);
            String privateKeyContent = Base64Utils.encodeToString(privateEncodedBytes);

            //将公钥、密钥信息存入到redis，key存入的是公钥信息，value存入的是密钥信息，超时时间设置为3600秒
            redisMutexService.setMCode(REDIS_KEY, publicKeyContent, privateKeyContent, 60 * 60 * 1000L);

            // Only the public key is returned; the private key leaves this method solely through
            // the Redis write above, whose timeout argument evaluates to 60 * 60 * 1000 =
            // 3,600,000.
            return buildHttpResult(publicKeyContent);
        } catch (NoSuchAlgorithmException | RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

}
