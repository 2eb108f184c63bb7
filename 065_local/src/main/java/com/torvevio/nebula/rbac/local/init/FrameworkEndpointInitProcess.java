/*
 * Brings the competence table in line with the request mappings that Spring MVC has registered,
 * and runs as an init step for every app code. For each mapping it builds keys of the form
 * path+HTTP method. It also records a tag per path, taken from the first non-blank Swagger @Api
 * tag or else from a name springfox derives from the controller, and a comment per key from
 * @ApiOperation. Keys missing from the database become new competence rows. Afterwards, stored
 * rows whose viewItem is not 1 get a blank tag filled and get their comment replaced when it still
 * equals the generated path text. Rows whose key no longer appears in the mappings are left in
 * place.
 */
package com.torvevio.nebula.rbac.local.init;

import com.torvevio.nebula.init.service.InitProcessEnvironmentService;
import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;
import com.torvevio.nebula.rbac.local.service.CompetenceService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import springfox.documentation.spring.web.ControllerNamingUtils;

/**
 * 用于检测和调整框架内部管辖的requestMapping与数据库中的Competence（权限、资源）之间的关系
 * 
 */
@Component("frameworkEndpointProcess")
public class FrameworkEndpointInitProcess implements InitProcessEnvironmentService {
	private static final Logger LOGGER = LoggerFactory.getLogger(FrameworkEndpointInitProcess.class);
	@Autowired
	private RequestMappingHandlerMapping frameworkEndpointHandler;
	@Autowired
	private CompetenceService competenceService;

	/**
	 * Returns -1 as this step's ordering value; how that value is compared is up to whatever runs
	 * InitProcessEnvironmentService steps.
	 */
	@Override
	public int sort() {
		return -1;
	}

	/**
	 * Always true, so the sync runs for every app code; the app code itself plays no part in it.
	 */
	@Override
	public boolean doInitForAppCode(String appCode) {
		return true;
	}

	@Transactional
	@Override
	public void initForAppCode(String appCode) {
		this.initFrameworkEndpoint();
	}

	private List<String> getTags(HandlerMethod handlerMethod) {
		Class<?> clazz = handlerMethod.getBeanType();
		Api api = clazz.getAnnotation(Api.class);
		if (api == null) {
			return Lists.newArrayList();
		}
		String[] controllerTags = api.tags();

		return Arrays.stream(controllerTags).filter(tag -> StringUtils.isNotBlank(tag)).collect(Collectors.toList());
	}

	private String getTag(HandlerMethod handlerMethod) {
		List<String> tags = this.getTags(handlerMethod);
		String tag;
		if (CollectionUtils.isEmpty(tags)) {
			tag = ControllerNamingUtils.controllerNameAsGroup(handlerMethod);
		} else {
			tag = tags.get(0);
		}

		return tag;
	}

	private void initFrameworkEndpoint() {
		LOGGER.info("正在检测和调整requestMapping和数据库中Competence的对应关系======");

		Map<RequestMappingInfo, HandlerMethod> pathMapping = frameworkEndpointHandler.getHandlerMethods();
		Set<String> currentRequstUrls = Sets.newHashSet();
		// 本地的框架树
		Set<RequestMappingInfo> requestMappings = pathMapping.keySet();

		// key是url+请求方法，value是comment
		Map<String, String> urlCommentMapping = Maps.newHashMap();
		// Keyed by path alone, not path+method, so when several mappings share a path the tag of
		// the last one iterated is kept.
		Map<String, String> urlTags = new HashMap<>(128);

		for (RequestMappingInfo requestMappingInfo : requestMappings) {
			Set<String> perCurrentRequstUrls = Sets.newHashSet();
			HandlerMethod handlerMethod = pathMapping.get(requestMappingInfo);
			String tag = this.getTag(handlerMethod);
			// A mapping declared without HTTP methods has an empty method set, so the loop below
			// adds no keys or tags for it and it never becomes a competence.
			Set<RequestMethod> requestMethods = requestMappingInfo.getMethodsCondition().getMethods();
			Set<String> patterns = requestMappingInfo.getPatternsCondition().getPatterns();
			String[] methodValues = requestMethods.stream().map(Object::toString).collect(Collectors.toList()).toArray(new String[] {});
			for (int i = 0; methodValues != null && i < methodValues.length; i++) {
				String methodValue = methodValues[i];
				patterns.forEach(item -> {
					// Example: pattern "/v1/users/{id}" with GET gives the key
					// "/v1/users/{id}+GET".
					perCurrentRequstUrls.add(item + "+" + methodValue);
					urlTags.put(item, tag);
				});
			}

			if (handlerMethod == null) {
				continue;
			}
			ApiOperation apiOperation = handlerMethod.getMethodAnnotation(ApiOperation.class);
			if (apiOperation != null) {
				String comment = apiOperation.value();
				if (StringUtils.isNotBlank(comment)) {
					// The comment is applied only to this mapping's own keys; a later mapping
					// producing the same key overwrites it.
					perCurrentRequstUrls.forEach(item -> {
						@SuppressWarnings("unused")
						String s = urlCommentMapping.put(item, comment);
					});
				}
			}

			currentRequstUrls.addAll(perCurrentRequstUrls);
		}

		// 获取当前数据库中所有的Competence本地授权资源
		List<CompetenceEntity> dbCompetenes = competenceService.findAll();
		// 数据库中的requestUrl集合
		Set<String> dbRequstUrls = null;

		if (dbCompetenes != null) {
			// Stored rows are keyed in the same path+method form so the two sets compare directly;
			// a null resource or method yields the text "null" in the key.
			dbRequstUrls = dbCompetenes.stream().map(item -> item.getResource() + "+" + item.getMethods()).collect(Collectors.toSet());
		} else {
			dbRequstUrls = Sets.newHashSet();
		}

		// difference为数据库中不存在的URL
		Sets.SetView<String> difference = Sets.difference(currentRequstUrls, dbRequstUrls);
		// Matches a path variable such as {id}; used only to set extractUri.
		Pattern pattern = Pattern.compile("\\{[\\w]+\\}");

		if (difference != null) {
			List<CompetenceEntity> newCompetences = difference.stream().map(item -> {
				// Index 0 is the path and index 1 the method, as long as the path itself holds no
				// '+'.
				String[] urlAndMethod = item.split("\\+");
				String url = urlAndMethod[0];
				String method = urlAndMethod[1];

				CompetenceEntity currentCompetence = new CompetenceEntity();
				String comment = urlCommentMapping.get(item);
				if (StringUtils.isNotBlank(comment)) {
					currentCompetence.setComment(comment);
				} else {
					// With no Swagger comment the path becomes the comment; the update pass below
					// treats exactly this value as generated text that may be overwritten.
					currentCompetence.setComment(url);
				}
				currentCompetence.setMethods(method);
				currentCompetence.setResource(url);
				// New rows get sortIndex 100, viewItem 0 and a random UUID as code, so they never
				// match the viewItem 1 rows that the update pass skips.
				currentCompetence.setSortIndex(100);
				currentCompetence.setViewItem(0);
				currentCompetence.setTag(urlTags.get(url));
				currentCompetence.setCode(UUID.randomUUID().toString());

				Matcher matcher = pattern.matcher(url);
				// Example: "/users/{id}" sets extractUri to 1, "/users" sets it to 0.
				if (matcher.find()) {
                    currentCompetence.setExtractUri(1);
				} else {
					currentCompetence.setExtractUri(0);
				}
				return currentCompetence;
			}).collect(Collectors.toList());

			// All new rows go to the service in a single create call, and only when there is at
			// least one.
			if (newCompetences != null && !newCompetences.isEmpty()) {
				competenceService.create(newCompetences);
			}
		}

		if (dbCompetenes != null) {
			for (CompetenceEntity dbCompetene : dbCompetenes) {
				if (dbCompetene.getViewItem() == 1) {
					continue;
				}
				String dbResource = dbCompetene.getResource();
				String dbMethod = dbCompetene.getMethods();
				// A row without both resource and method cannot form a key, so it is neither
				// retagged nor renamed.
				if (StringUtils.isBlank(dbResource) || StringUtils.isBlank(dbMethod)) {
					continue;
				}
				String dbFullUrl = dbResource + "+" + dbMethod;
				String comment = urlCommentMapping.get(dbFullUrl);

				String dbcomment = dbCompetene.getComment();
				// When the stored tag is blank it is replaced with this lookup, which is null if
				// the path is no longer mapped; the row is still marked for update.
				String tag = urlTags.get(dbResource);
				boolean update = false;
				if (StringUtils.isBlank(dbCompetene.getTag())) {
					dbCompetene.setTag(tag);
					update = true;
				}

				// 数据库中的权限备注为从URL中生成的时再做更新，也就是说数据库中的权限名称被更改后，不再自动更新
				if (StringUtils.isNotBlank(comment) && !StringUtils.equals(comment, dbcomment)
						&& (StringUtils.equals(dbcomment, dbFullUrl) || StringUtils.equals(dbcomment, dbResource))) {
					dbCompetene.setComment(comment);
					update = true;
				}

				// Each changed row is saved through its own update call; unchanged rows cause no
				// write.
				if (update) {
					competenceService.update(dbCompetene);
				}
			}
		}

	}
}
