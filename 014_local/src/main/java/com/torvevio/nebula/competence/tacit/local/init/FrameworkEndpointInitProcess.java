/*
 * At initialisation, compares every Spring MVC request mapping with the competence rows already
 * stored and creates records for each URL-and-method pair the database lacks. The scan walks the
 * handler mappings once, building a set of pattern+METHOD keys plus side maps from key to the
 * @ApiOperation text and from pattern to a grouping tag. It then builds the same keys from stored
 * entities, takes the set difference and turns each missing key into a DefaultCompetenceVo passed
 * to CompetenceVoService in one create call. Stored rows are only read here, not updated or
 * deleted.
 */
package com.torvevio.nebula.competence.tacit.local.init;

import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.competence.tacit.local.entity.DefaultCompetenceEntity;
import com.torvevio.nebula.competence.tacit.local.repository.DefaultCompetenceRepository;
import com.torvevio.nebula.competence.tacit.local.vo.DefaultCompetenceVo;
import com.torvevio.nebula.init.service.InitProcessEnvironmentService;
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
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import springfox.documentation.spring.web.ControllerNamingUtils;

@Component(value = "frameworkEndpointProcess")
public class FrameworkEndpointInitProcess implements InitProcessEnvironmentService {

	private static final Logger LOGGER = LoggerFactory.getLogger(FrameworkEndpointInitProcess.class);

	/**
	 * Supplies every registered request mapping with its handler method; the scan starts from its
	 * getHandlerMethods map.
	 */
	@Autowired
	private RequestMappingHandlerMapping frameworkEndpointHandler;

	@Autowired
	private CompetenceVoService competenceVoService;

	@Autowired
	private DefaultCompetenceRepository defaultCompetenceRepository;

	@Override
	public int sort() {
		return -1;
	}

	/**
	 * Always true, so the scan is requested for every app code.
	 */
	@Override
	public boolean doInitForAppCode(String appCode) {
		return true;
	}

	/**
	 * One transaction covers reading stored rows and creating new ones; appCode itself is not
	 * used.
	 */
	@Override
	@Transactional
	public void initForAppCode(String appCode) {
		this.initFrameworkEndpoint();
	}

	private List<String> getTags(final HandlerMethod handlerMethod) {
		Class<?> clazz = handlerMethod.getBeanType();
		Api api = clazz.getAnnotation(Api.class);
		if (api == null) {
			return Lists.newArrayList();
		}
		String[] controllerTags = api.tags();
		return Arrays.stream(controllerTags).filter(tag -> {
			return StringUtils.isNotBlank(tag);
		}).collect(Collectors.toList());
	}

	/**
	 * 获取权限分组标签
	 */
	private String getTag(final HandlerMethod handlerMethod) {
		// The first @Api tag wins; with none, springfox's controller-derived group name is used.
		List<String> tags = getTags(handlerMethod);
		String tag;
		if (CollectionUtils.isEmpty(tags)) {
			// 使用 springfox ControllerNamingUtils 的生成规则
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

		Set<RequestMappingInfo> requestMappings = pathMapping.keySet();
		//保存当前requestMappings地址的含义，完全对应接口定义上的ApiOperator
		Map<String, String> urlCommentMapping = Maps.newHashMap();
		//权限分组标签
		Map<String, String> urlTags = new HashMap<>(128);
		// Keys are gathered per mapping first so the @ApiOperation comment attaches to exactly
		// this mapping's keys.
		for (RequestMappingInfo requestMappingInfo : requestMappings) {
			Set<String> perCurrentRequstUrls = Sets.newHashSet();
			HandlerMethod handlerMethod = pathMapping.get(requestMappingInfo);

			String tag = getTag(handlerMethod);
			Set<RequestMethod> requestMethods = requestMappingInfo.getMethodsCondition().getMethods();
			PatternsRequestCondition patternsRequestCondition = requestMappingInfo.getPatternsCondition();
			// Mappings without a patterns condition give no URL and are skipped.
			if (patternsRequestCondition == null) {
				continue;
			}
			Set<String> patterns = patternsRequestCondition.getPatterns();
			String[] methodValues = requestMethods.stream().map(method -> method.toString())
					.collect(Collectors.toList()).toArray(new String[0]);
			// Each method is crossed with each pattern: /user/{id} and /user with GET and POST
			// give four keys such as /user/{id}+GET. A mapping declaring no HTTP method yields no
			// keys.
			for (int index = 0; methodValues != null && index < methodValues.length; index++) {
				final String methodValue = methodValues[index];
				patterns.forEach(item -> {
					perCurrentRequstUrls.add(item + "+" + methodValue);
					// Tags are keyed by pattern alone, so when mappings share a pattern the last
					// one visited supplies the tag.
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
					perCurrentRequstUrls.forEach(item -> {
						urlCommentMapping.put(item, comment);
					});
				}
			}

			currentRequstUrls.addAll(perCurrentRequstUrls);
		}
		
		// Stored rows become keys by joining resource and methods with +, so a row matches only
		// when both equal the scanned text.
		List<DefaultCompetenceEntity> defaultCompetences = defaultCompetenceRepository.findAll();
		Set<String> dbRequstUrls = null;
		if (defaultCompetences != null) {
			dbRequstUrls = defaultCompetences.stream()
					.map(item -> item.getResource() + "+" + item.getMethods()).collect(Collectors.toSet());
		} else {
			dbRequstUrls = Sets.newHashSet();
		}
		// Keys found in the mappings but absent from the database.
		Sets.SetView<String> difference = Sets.difference(currentRequstUrls, dbRequstUrls);
		// Matches a brace-wrapped path variable of word characters, such as {id}.
		Pattern pattern = Pattern.compile("\\{[\\w]+\\}");
		// 循环遍历，找到数据库中不存在的权限，并且建立映射
		if (difference != null) {
			List<CompetenceVo> newCompetences = difference.stream().map(item -> {
				String[] urlAndMethod = item.split("\\+");
				String url = urlAndMethod[0];
				String method = urlAndMethod[1];
				DefaultCompetenceVo competenceVo = new DefaultCompetenceVo();
				// 注释以“地址+方法”为键保存
				String mappedComment = urlCommentMapping.get(item);
				if(StringUtils.isNotBlank(mappedComment)) {
					competenceVo.setComment(mappedComment);
				}else {
					competenceVo.setComment(url);
				}
				competenceVo.setMethods(method);
				competenceVo.setResource(url);
				// Fixed defaults for every generated record: sort index 100, view item 0, type
				// default.
				competenceVo.setSortIndex(100);
				competenceVo.setViewItem(0);
				competenceVo.setTag(urlTags.get(url));
				competenceVo.setType("default");
				// A random UUID serves as both code and competence code.
				competenceVo.setCode(UUID.randomUUID().toString());
				competenceVo.setCompetenceCode(competenceVo.getCode());
				//如果这个URL地址中包含了花括号参数，说明这个URL需要参数提取
				if (pattern.matcher(url).find()) {
					competenceVo.setExtractUri(1);
				} else {
					competenceVo.setExtractUri(0);
				}
				return competenceVo;
			}).collect(Collectors.toList());
			// A single create call takes the whole batch; it is skipped when nothing is missing.
			if (newCompetences != null && !newCompetences.isEmpty()) {
				competenceVoService.create(newCompetences);
			}
		}
	}
}
