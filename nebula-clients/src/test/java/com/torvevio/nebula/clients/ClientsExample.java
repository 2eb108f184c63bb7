package com.torvevio.nebula.clients;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.venus.client.local.init.PhotoWallRegisterValidateInit;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;

import java.nio.charset.StandardCharsets;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * The README's example: starts a client context with this library against the running servlet
 * program (argument: its address, default http://127.0.0.1:8080; the program runs with
 * server.servlet.context-path=/crm-mdm) and calls each client once: the competence and the role
 * EXAMPLE, a data-authority group register, a file up and down, the photo-wall register check.
 */
public class ClientsExample {

  public static void main(String[] args) {
    try (ConfigurableApplicationContext clients = ClientsContext.start(args.length > 0 ? args[0] : "http://127.0.0.1:8080")) {
      // the competence client keys its cache by the caller's tenant
      TenantContextHolder.setTenantInfo(new SimpleTenantInfo("default"));
      print("competence", clients.getBean(CompetenceCacheVoService.class).findCacheByCompetenceCode("EXAMPLE"));
      print("role", clients.getBean(RoleVoService.class).findByRoleCode("EXAMPLE"));
      print("data authority", clients.getBean(SelectAuthorityModeGroupRegisterService.class)
          .findByGroupCode("defaultIdSelectAuthorityModeGroupRegisterForAnyone"));
      FileHandleService files = clients.getBean(FileHandleService.class);
      OrdinaryFileVo file = files.fileUpload("example", "admin", null, "hello.txt", "hello from a client".getBytes(StandardCharsets.UTF_8), null);
      print("file", file);
      print("download", new String(files.findContentByFilePathAndFileRename(file.getRelativeLocal(), file.getFileName()), StandardCharsets.UTF_8));
      clients.getBean(PhotoWallRegisterValidateInit.class).initForAppCode("default");
      print("photo wall", "the registered types were checked and sent to the servlet program");
    }
  }

  private static void print(String client, Object answer) {
    System.out.println(client + ": " + (answer instanceof String ? answer : JSON.toJSONString(answer)));
  }
}
