/*
 * Compares two collections by a key taken from each element, giving a difference, an intersection,
 * or a split into delete, update and create groups, and deep-copies beans with cglib BeanCopier
 * filtered by white or black lists of property paths, and also submits asynchronous tasks. Each
 * public copy method builds a BeanCopier and a converter whose constructor turns the filter
 * strings into a PropertiesFilterNode tree. BeanCopier then calls convert for every property;
 * convert passes base values through and, when the filter mode allows, copies nested beans and
 * collections recursively with a new converter rooted at the matching child node. After copying,
 * doCallback hands the source and target objects to every registered CopyObjectCallback that
 * accepts the class pair. Every public method except async first calls
 * productValidateService.validate when that service is present, and async needs the injected
 * executor and application context.
 */
package com.torvevio.nebula.common.service;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.service.async.AsyncTask;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;
import com.torvevio.nebula.common.service.async.AsyncThreadHandler;
import com.torvevio.nebula.common.util.TStringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cglib.beans.BeanCopier;
import org.springframework.cglib.core.Converter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Nebula工具类服务：为系统内应用提供一系列Nebula的自定义工具方法，诸如列表对比等
 * 一系列方法
 */
@Service("nebulaToolkitService")
public class NebulaToolkitService {

    /**
     * 日志对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(NebulaToolkitService.class);

    /**
     * Optional callbacks that doCallback runs after each copy; the field stays null when the
     * service is built with the no-arg constructor outside the container, and doCallback tolerates
     * that through its emptiness check.
     */
    @Autowired(required = false)
    @Lazy
    private Set<CopyObjectCallback> copyObjectCallbacks;

    /**
     * Checked for null before each use, so the service also works without it; when present, its
     * validate call runs first in every public collection and copy method, before any argument
     * check, and whatever it throws ends the call.
     */
    @Autowired
    private ProductValidateService productValidateService;

    /**
     * Executor that async submits tasks to; async refuses to run while this is null.
     */
    @Autowired
    @Qualifier("_asyncTaskExecutor")
    private ExecutorService executorService;

    /**
     * Used only by async, to look up every AsyncThreadHandler bean and to create the AsyncTask.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Used by the container; the dependencies above are then filled by field injection.
     */
    public NebulaToolkitService() {
    }

    /**
     * Lets code outside the container supply callbacks directly; the other dependencies stay null,
     * so validation is skipped and async fails its executor check.
     */
    public NebulaToolkitService(Set<CopyObjectCallback> copyObjectCallbacks) {
        this.copyObjectCallbacks = copyObjectCallbacks;
    }

    /**
     * 进行两个集合内对象的不同抽取<br/>
     * 例如，假设有Person类，其中一个字段A，类型为java.lang.Long。那么在参数中，我们可以传入两个集合，分别为Person
     * 集合persons1和persons2，并通过如下方式进行两个集合字段A的不同的分析：<br/>
     *
     * <pre>
     *    Collection<Person> persons1 = ...;
     *    Collection<Person> persons2 = ...;
     *    Set<Long> results = collectionDiffent(persons1, persons2, item -> item.getA());
     * </pre>
     *
     * 在上述例子中，分析完成后，result中保存的是persons1中出现，persons2中不存在的字段A的取值。
     *
     * @param <T>
     *            泛型类型
     * @param <R>
     *            泛型类型
     * @param targetCollections
     *            需要进行分析的集合
     * @param resouceCollections
     *            参审集合
     * @param function
     *            分析的字段表达式，本函数起到的作用为 return t.propertyName;
     * @return 返回两个集合进行对比后，targetCollection不同的字段情况
     */
    public <T, R> Set<R> collectionDiffent(Collection<T> targetCollections, Collection<T> resouceCollections,
            Function<T, R> function) {
        // The validation hook runs before anything else, even before null collections are handled.
        if (productValidateService != null) {
            productValidateService.validate();
        }
        // Empty sets are the defaults, so a null or empty input acts as a collection with no keys:
        // for targets with keys {1,2,3} and a null resource collection, the result is {1,2,3}.
        Set<R> currentTargetCollections = new HashSet<R>();
        Set<R> currentResouceCollections = new HashSet<R>();
        if (targetCollections != null && !targetCollections.isEmpty()) {
            // Keys are deduplicated by the set, and a function returning null contributes null as
            // an ordinary key.
            currentTargetCollections = targetCollections.stream().map(function).collect(Collectors.toSet());
        }
        if (resouceCollections != null && !resouceCollections.isEmpty()) {
            currentResouceCollections = resouceCollections.stream().map(function).collect(Collectors.toSet());
        }
        // Guava returns an unmodifiable view backed by the two sets rather than a copy, so adding
        // to the result throws; for keys {1,2,3} against {2,4} the view holds {1,3}.
        return Sets.difference(currentTargetCollections, currentResouceCollections);
    }

    /**
     * 进行两个集合内对象的相同抽取<br/>
     * 例如，假设有Person类，其中一个字段A，类型为java.lang.Long。那么在参数中，我们可以传入两个集合，分别为Person
     * 集合persons1和persons2，并通过如下方式进行两个集合字段A的相同的分析：<br/>
     *
     * <pre>
     *    Collection<Person> persons1 = ...;
     *    Collection<Person> persons2 = ...;
     *    Set<Long> results = collectionIntersection(persons1, persons2, item -> item.getA());
     * </pre>
     *
     * 在上述例子中，分析完成后，result中保存的是persons1和persons2同时出现的字段A的取值。
     *
     * @param <T>
     *            泛型类型
     * @param <R>
     *            泛型类型
     * @param targetCollections
     *            需要进行分析的集合
     * @param resouceCollections
     *            参审集合
     * @param function
     *            分析的字段表达式，本函数起到的作用为 return t.propertyName;
     * @return 返回两个集合进行对比后，相同的字段情况
     */
    public <T, R> Set<R> collectionIntersection(Collection<T> targetCollections, Collection<T> resouceCollections,
            Function<T, R> function) {
        if (productValidateService != null) {
            productValidateService.validate();
        }
        // Same null and empty handling as collectionDiffent: either input null or empty gives an
        // empty result.
        Set<R> currentTargetCollections = new HashSet<R>();
        Set<R> currentResouceCollections = new HashSet<R>();
        if (targetCollections != null && !targetCollections.isEmpty()) {
            currentTargetCollections = targetCollections.stream().map(function).collect(Collectors.toSet());
        }
        if (resouceCollections != null && !resouceCollections.isEmpty()) {
            currentResouceCollections = resouceCollections.stream().map(function).collect(Collectors.toSet());
        }
        // Also an unmodifiable Guava view; keys {1,2,3} and {2,4} give {2}.
        return Sets.intersection(currentTargetCollections, currentResouceCollections);
    }

    /**
     * 对两个集合进行拆分，最终拆分得到一个删除集合、一个修改集合和一个增加集合（基于编程者传入的根据“单独的主键从编程者自定义集合”相互对比情况所产生的数据主键对比结果，如果主键对比方法有
     * 误，则按照CUD进行拆分的结果也会产生误差）。<br/>
     * 该函数的执行效果是基于参照集合referenceCollections进行基于某个属性（需要程序员自定义）的对比，最终得到
     * 哪些是需要被删除的，哪些是需要被修改的，哪些是本次全新需要新增的。<br/>
     * 比如，假设拥有一个top_order表的数据，于此对应有一个top_item表的数据集合，则在这里其实是对top_order表和
     * top_item表数据进行“特别针对性的拆分”，该拆分会产生的结果是，我们已知参照列表top_item表原始数据referenceCollection，以及现有需要拥有的top_item表
     * 数据currentCollections，最终我们会得到哪些是需要被删除的
     * ，哪些是需要被修改的，哪些是本次全新需要新增的。需要注意的是，被删除的集合和修改的集合都是referenceCollections的子集，而新增集合是本次需要拥有集合currentCollections
     * 的子集。
     *
     * @param <T>
     *            泛型类型，用于标定集合中的某个独有属性（主键）的类型
     * @param <E>
     *            参考集合和目标集合的泛型类型
     * @param currentCollections
     *            被拆分集合，需要使用该集合，并根据指定的属性（将进行后续额外的定义），抽取其中数据主键。该集合中的数据在进行完上述抽取后，将与参照集合referenceCollections
     *            中的数据进行对比，最终拆分得到当前该类数据的对应等待修改集合updateCollections、等待新增集合
     *            createCollection和等待删除集合
     * @param referenceCollections
     *            参考集合，需要使用该集合，并根据指定的属性（将进行后续额外的定义），抽取其中数据主键。该集合与集合currentCollections
     *            一一对比后，将得到等待删除集合deleteCollections。
     * @param function
     *            用于该函数返回本次拆分过程中，针对参考集合与被拆分集合进行对比所依赖的字段标识（主键）。
     * @param deleteCollections
     *            拆分集合后返回的被删除集合（待删除集合中存放的是referenceCollection的数据）
     * @param updateCollections
     *            拆分集合后返回的等待修改集合（该修改集合中的数据是referenceCollections中的子集）
     * @param createCollections
     *            拆分集合后返回的等待新增集合（该新增集合中的数据是currentCollections中的子集）
     */
    public <T, E> void collectionDiscrepancy(Collection<E> currentCollections, Collection<E> referenceCollections,
            Function<E, T> function, Collection<E> deleteCollections, Collection<E> updateCollections,
            Collection<E> createCollections) {
        // The hook runs before the argument checks, so it fires even for calls that then fail
        // validation.
        if (productValidateService != null) {
            productValidateService.validate();
        }

        // referenceCollections is not checked here, but it is streamed just below, so it must also
        // be non-null.
        Validate.notNull(currentCollections, "当前进行CUD操作类型拆分的原始集合不能为空!!");
        Validate.notNull(function, "指定的参照函数不能为空!!");
        Validate.notNull(deleteCollections, "拆分分析完成后，用于承装“删除数据”的集合不能为空!!");
        Validate.notNull(updateCollections, "拆分分析完成后，用于承装“修改数据”的集合不能为空!!");
        Validate.notNull(createCollections, "拆分分析完成后，用于承装“新增数据”的集合不能为空!!");

        // 基于function这个取值函数进行一次校验
        Validate.isTrue(referenceCollections.stream().filter(item -> {
            // A reference element counts as bad when its key is null or a blank String; a single
            // bad element makes the check fail with IllegalArgumentException before any output
            // collection is touched.
            Object result = function.apply(item);
            if (result == null) {
                return true;
            }
            if (result instanceof String) {
                return StringUtils.isBlank((String) result);
            }
            return false;
        }).count() == 0,
                "在进行拆分分析时，参照集合referenceCollections中各元素针对函数式[function]的返回值不能为空，请检查!!");

        // 删除
        Set<T> deleteIds = collectionDiffent(referenceCollections, currentCollections, function);
        // Delete keys are those on the reference side that are missing from the current side, and
        // every reference element carrying such a key is taken. Example: reference keys {1,2} and
        // current keys {2,3} put the reference element keyed 1 here.
        if (deleteIds != null) {
            List<E> deleteResult = referenceCollections.stream()
                    .filter(currentItem -> deleteIds.contains(function.apply(currentItem)))
                    .collect(Collectors.toList());
            // addAll appends, so anything the caller already placed in deleteCollections stays
            // there; the same holds for the update and create outputs.
            deleteCollections.addAll(deleteResult);
        }

        // 修改
        Collection<T> updateIds = collectionIntersection(currentCollections, referenceCollections, function);
        if (updateIds != null) {
            // The keys come from both sides, but the elements added come from
            // referenceCollections, not from currentCollections; in the example above the
            // reference element keyed 2 is returned, so the current element's values are not part
            // of updateCollections.
            List<E> updateResult = referenceCollections.stream()
                    .filter(currentItem -> updateIds.contains(function.apply(currentItem)))
                    .collect(Collectors.toList());
            updateCollections.addAll(updateResult);
        }

        // 添加
        List<E> createResult1 = currentCollections.stream().filter(item -> {
            // Current elements without a usable key (null, or a blank String) can never match a
            // reference key, since those were validated non-blank, so they are always treated as
            // new.
            Object result = function.apply(item);
            if (result == null) {
                return true;
            }
            if (result instanceof String) {
                return StringUtils.isBlank((String) result);
            }
            return false;
        }).collect(Collectors.toList());
        // Keys of the current side that are absent from the reference side; because reference keys
        // are never null or blank, null and blank current keys also land in this set, which is why
        // the stream below filters them out again.
        Set<T> createIds = collectionDiffent(currentCollections, referenceCollections, function);
        List<E> createResult2 = null;
        if (createIds != null) {
            // Several current elements may share one new key, and all of them are kept.
            createResult2 = currentCollections.stream()
                    .filter(currentItem -> createIds.contains(function.apply(currentItem)))
                    .filter(currentItem -> {
                        // Elements without a key were already collected above.
                        Object key = function.apply(currentItem);
                        return key != null && !(key instanceof String && StringUtils.isBlank((String) key));
                    }).collect(Collectors.toList());
        }

        // Keyless elements are appended first, then the keyed new elements, each group in the
        // iteration order of currentCollections. Example: current keys {2,3,null} against
        // reference keys {1,2} yield the null-keyed element followed by the element keyed 3.
        if (createResult1 != null) {
            createCollections.addAll(createResult1);
        }
        if (createResult2 != null) {
            createCollections.addAll(createResult2);
        }
    }

    /**
     * 根据指定的属性名，进行白名单方式的拷贝，被拷贝的源是sourceObject，被拷贝的目标是targetClass的实例化对象
     * <p>
     * 在拷贝的过程中，通过指定属性名称为白名单字段，通过传入资源对象，生成目标对象
     * <p/>
     *
     * <pre>
     * // 使用示例 假设我们拷贝的源对象，表示为 Person对象 ： 有 name 属性，age 属性，guid 属性
     * Person person = ...; // 假设 person 对象已经被初始化成功
     * // 进行拷贝，指定 name 和 guid 属性
     * PublicEntity publicEntity = nebulaToolkitService.copyObjectByWhiteList(person, PublicEntity.class, HashSet.class, ArrayList.class, &quot;name&quot;, &quot;guid&quot;);
     * // 上述代码可以理解为：为完成此次拷贝，需要使用person对象，进行属性白名单为 name、guid的设定。根据设定开始进行拷贝。
     * // 完成拷贝后，我们将产生一个新的对象，publicEntity，这个对象为 PublicEntity对象(targetClass参数传入的类型目标类型)，
     * // 同时，在这个 publicEntity 中，字段name 和 字段 guid 一定与 person对象中的 name 和 guid 对应。
     * </pre>
     *
     * 需要注意的是，名单只作用于非基础属性（关联对象和集合），基础属性总会被拷贝；如果传入的propertiesFilter为空，则只拷贝基础属性。另外， propertiesFilter
     * 中如果存在表达式，则代表很多时候我们拷贝是在情况不确定的情况下进行的， 此时我们需要 在 propertiesFilter
     * 中声明一些用户统配符的方式对 拷贝的属性进行过滤，以便应对不能 进行准确拷贝 主张格式为
     * ..xxxx字符，其中 xxxx 替换为具体属性名称
     *
     * @param <T>
     *            泛型类型，被拷贝的目标类型
     * @param sourceObject
     *            被拷贝对象，并且是源对象
     * @param targetClass
     *            目标对象类型，也就是上面提到的被拷贝后的对象类型
     * @param setCollectionClass
     *            当目标对象属性中包含Set集合时，通过该泛型来创建该集合，如果不传入则默认是LinkedHashSet
     * @param listCollectionClass
     *            当目标对象属性中包含List集合时，通过该泛型来创建该集合，如果不传入则默认是ArrayList
     * @param propertiesFilter
     *            被拷贝的目标属性。对象白名单
     * @return 返回拷贝源数据后的新对象
     * @see #copyCollectionByWhiteList(java.lang.Iterable, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyObjectByBlankList(java.lang.Object, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyCollectionByBlankList(java.lang.Iterable, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.Class, java.lang.String[])
     */
    public <T> T copyObjectByWhiteList(Object sourceObject, Class<T> targetClass,
            Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
            String... propertiesFilter) {
        if (productValidateService != null) {
            productValidateService.validate();
        }

        // A null source yields null before targetClass is checked, so a null targetClass goes
        // unnoticed in that case.
        if (Objects.isNull(sourceObject)) {
            return null;
        }
        Validate.notNull(targetClass, "进行拷贝时，必须传入目标类型!!");

        // The copier is built from the runtime class of the source, so the getters of a subclass
        // are also read.
        Class<?> sourceClass = sourceObject.getClass();
        T targetObject = null;
        try {
            // The third argument enables the converter, so every property value BeanCopier
            // transfers passes through propertyConverter.convert, which is where the white list is
            // applied.
            BeanCopier copier = BeanCopier.create(sourceClass, targetClass, true);
            // The converter parses propertiesFilter once, in its constructor; it also applies the
            // same null-to-default rule for the collection classes.
            PropertyConverterByWhite propertyConverter = new PropertyConverterByWhite(targetClass,
                    setCollectionClass == null ? LinkedHashSet.class : setCollectionClass,
                    listCollectionClass == null ? ArrayList.class : listCollectionClass, propertiesFilter);
            // targetClass needs an accessible no-argument constructor; otherwise the reflective
            // exception is rethrown below as IllegalArgumentException.
            targetObject = targetClass.newInstance();
            // Base-typed properties are always copied; nested beans and collections are copied
            // only where the white list or a wildcard names them, and every other nested property
            // receives null from the converter.
            copier.copy(sourceObject, targetObject, propertyConverter);

            // 调用callback
            doCallback(sourceClass, Lists.newArrayList(sourceObject), targetClass, Lists.newArrayList(targetObject));

            return targetObject;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据指定的属性名，进行白名单方式的拷贝，被拷贝的源是sourceCollections，被拷贝的目标是targetClass对象的集合
     * <p>
     * 在拷贝的过程中，通过指定属性名称为白名单字段，通过传入资源对象，生成目标对象
     * <p/>
     *
     * <pre>
     * // 使用示例 假设我们拷贝的源对象，表示为 Person对象 ： 有 name 属性，age 属性，guid 属性
     * List&lt;Person&gt; persons = ...; // 假设 persons 集合已经被初始化成功
     * // 进行拷贝，指定 name 和 guid 属性
     * Collection<PublicEntity> publicEntity = nebulaToolkitService.copyCollectionByWhiteList(persons, Person.class, PublicEntity.class, HashSet.class, ArrayList.class, &quot;name&quot;, &quot;guid&quot;);
     * // 上述代码可以理解为：为完成此次拷贝，需要使用persons集合，进行属性白名单为 name、guid的设定。根据设定开始进行拷贝。
     * // 完成拷贝后，我们将产生一个新的集合对象，publicEntity，其中的对象为 PublicEntity对象(targetClass参数传入的类型目标类型)，
     * // 同时，在这个 publicEntity 中的每一个对象，字段name 和 字段 guid 一定与对应 person对象中的 name 和 guid 对应。
     * </pre>
     *
     * 需要注意的是，名单只作用于非基础属性（关联对象和集合），基础属性总会被拷贝；如果传入的propertiesFilter为空，则只拷贝基础属性。另外， propertiesFilter
     * 中如果存在表达式，则代表很多时候我们拷贝是在情况不确定的情况下进行的， 此时我们需要 在 propertiesFilter
     * 中声明一些用户统配符的方式对 拷贝的属性进行过滤，以便应对不能 进行准确拷贝 主张格式为
     * ..xxxx字符，其中 xxxx 替换为具体属性名称
     *
     * @param <T>
     *            泛型类型，被拷贝的目标类型
     * @param <S>
     *            泛型类型，被拷贝的源类型
     * @param sourceCollections
     *            被拷贝对象，并且是源对象集合
     * @param sourceClass
     *            源对象集合中的类型
     * @param targetClass
     *            目标对象集合中保存的类型，也就是上面提到的被拷贝后的对象类型
     * @param setCollectionClass
     *            当目标对象属性中包含Set集合时，通过该泛型来创建该集合，如果不传入则默认是LinkedHashSet
     * @param listCollectionClass
     *            当目标对象属性中包含List集合时，通过该泛型来创建该集合，如果不传入则默认是ArrayList
     * @param propertiesFilter
     *            被拷贝的目标属性。对象白名单
     * @return 返回拷贝源数据后的新集合对象
     *
     * @see #copyObjectByWhiteList(java.lang.Object, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyObjectByBlankList(java.lang.Object, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyCollectionByBlankList(java.lang.Iterable, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.Class, java.lang.String[])
     */
    public <S, T> Collection<T> copyCollectionByWhiteList(Iterable<S> sourceCollections, Class<S> sourceClass,
            Class<T> targetClass, Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
            String... propertiesFilter) {
        if (productValidateService != null) {
            productValidateService.validate();
        }

        // A null source gives null, while an empty one gives an empty collection of the chosen
        // type and still calls doCallback with two empty lists.
        if (Objects.isNull(sourceCollections)) {
            return null;
        }
        Validate.notNull(targetClass, "进行拷贝时，必须传入目标类型!!");

        Collection targetCollection = null;
        try {
            // The result type follows the runtime class of the source: a Set source produces
            // setCollectionClass (LinkedHashSet by default), and anything else, including a plain
            // Iterable, produces listCollectionClass (ArrayList by default).
            if (Set.class.isAssignableFrom(sourceCollections.getClass())) {
                targetCollection = (setCollectionClass == null ? LinkedHashSet.class : setCollectionClass).newInstance();
            } else {
                targetCollection = (listCollectionClass == null ? ArrayList.class : listCollectionClass).newInstance();
            }
            // One copier, built from the declared sourceClass rather than from each element's
            // runtime class, and one converter are reused for every element; the converter is not
            // changed while copying, so sharing it is fine.
            BeanCopier copier = BeanCopier.create(sourceClass, targetClass, true);
            PropertyConverterByWhite propertyConverter = new PropertyConverterByWhite(targetClass,
                    setCollectionClass == null ? LinkedHashSet.class : setCollectionClass,
                    listCollectionClass == null ? ArrayList.class : listCollectionClass, propertiesFilter);
            // These parallel lists keep each source element at the same index as its copy for the
            // callbacks, even when a Set result merges copies that are equal.
            List<S> sourceObjects = Lists.newArrayList();
            List<T> targetObjects = Lists.newArrayList();
            for (S item : sourceCollections) {
                T targetItem = targetClass.newInstance();
                copier.copy(item, targetItem, propertyConverter);
                targetCollection.add(targetItem);
                sourceObjects.add(item);
                targetObjects.add(targetItem);
            }

            // 调用callback
            doCallback(sourceClass, sourceObjects, targetClass, targetObjects);

            return targetCollection;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据指定的属性名，进行黑名单方式的拷贝，被拷贝的源是sourceObject，被拷贝的目标是targetClass的实例化对象
     * <p>
     * 在拷贝的过程中，通过指定属性名称为黑名单字段，除开该属性名称的其他所有字段会被拷贝
     * <p/>
     *
     * <pre>
     * // 使用示例 假设我们拷贝的源对象，表示为 Person对象 ： 有 name 属性，age 属性，guid 属性
     * Person person = ...; // 假设 person 对象已经被初始化成功
     * // 进行拷贝，进行黑名单在 name 和 guid 属性上的过滤
     * PublicEntity publicEntity = nebulaToolkitService.copyObjectByBlankList(person, PublicEntity.class, HashSet.class, ArrayList.class, &quot;name&quot;, &quot;guid&quot;);
     * // 返回后，拷贝的对象 publicEntity 中，name 和 guid 以外的属性将得到拷贝
     * </pre>
     *
     * 需要注意的是，名单只作用于非基础属性（关联对象和集合），基础属性总会被拷贝。另外，propertiesFilter 中如果存在表达式，则代表很多时候我们拷贝是在情况不确定的情况下进行的，
     * 此时我们需要 在 propertiesFilter 中声明一些用户统配符的方式对 黑名单的属性进行过滤，以便应对 不能
     * 进行准确拷贝 主张格式为 ..xxxx字符，其中 xxxx 替换为具体属性名称
     *
     * @param <T>
     *            泛型类型，被拷贝的目标类型
     * @param sourceObject
     *            被拷贝对象，并且是源对象
     * @param targetClass
     *            目标对象类型，也就是上面提到的被拷贝后的对象类型
     * @param setCollectionClass
     *            当目标对象属性中包含Set集合时，通过该泛型来创建该集合，如果不传入则默认是LinkedHashSet
     * @param listCollectionClass
     *            当目标对象属性中包含List集合时，通过该泛型来创建该集合，如果不传入则默认是ArrayList
     * @param propertiesFilter
     *            被拷贝的目标属性。对象黑名单
     * @return 返回拷贝源数据后的新对象
     *
     * @see #copyObjectByWhiteList(java.lang.Object, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyCollectionByWhiteList(java.lang.Iterable, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyCollectionByBlankList(java.lang.Iterable, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.Class, java.lang.String[])
     */
    public <T> T copyObjectByBlankList(Object sourceObject, Class<T> targetClass,
            Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
            String... propertiesFilter) {
        if (productValidateService != null) {
            productValidateService.validate();
        }

        // Same rule as the white-list version: a null source returns null before targetClass is
        // checked.
        if (Objects.isNull(sourceObject)) {
            return null;
        }
        Validate.notNull(targetClass, "进行拷贝时，必须传入目标类型!!");

        Class<?> sourceClass = sourceObject.getClass();
        T targetObject = null;
        try {
            // Same flow as copyObjectByWhiteList, but PropertyConverterByBlank inverts the
            // decision: nested beans and collections are copied unless their name is listed at
            // this level or matches a wildcard.
            BeanCopier copier = BeanCopier.create(sourceClass, targetClass, true);
            PropertyConverterByBlank propertyConverter = new PropertyConverterByBlank(targetClass,
                    setCollectionClass == null ? LinkedHashSet.class : setCollectionClass,
                    listCollectionClass == null ? ArrayList.class : listCollectionClass, propertiesFilter);
            targetObject = targetClass.newInstance();
            // With an empty filter every nested property is copied, since no name can match; with
            // the entry "..creator", a property named creator is skipped at every depth.
            copier.copy(sourceObject, targetObject, propertyConverter);

            // 调用callback
            doCallback(sourceClass, Lists.newArrayList(sourceObject), targetClass, Lists.newArrayList(targetObject));

            return targetObject;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据指定的属性名，进行黑名单方式的拷贝，被拷贝的源是sourceCollections，被拷贝的目标是targetClass对象的集合
     * <p>
     * 在拷贝的过程中，通过指定属性名称为黑名单字段，除开该属性名称的其他所有字段会被拷贝
     * <p/>
     *
     * <pre>
     * // 使用示例 假设我们拷贝的源对象，表示为 Person对象 ： 有 name 属性，age 属性，guid 属性
     * List&lt;Person&gt; persons = ...; // 假设 persons 集合已经被初始化成功
     * // 进行拷贝，进行黑名单在 name 和 guid 属性上的过滤
     * Collection<PublicEntity> publicEntity = nebulaToolkitService.copyCollectionByBlankList(persons, Person.class, PublicEntity.class, HashSet.class, ArrayList.class, &quot;name&quot;, &quot;guid&quot;);
     * // 返回后，拷贝的集合 publicEntity 的每一个对象中，name 和 guid 以外的属性将得到拷贝
     * </pre>
     *
     * 需要注意的是，名单只作用于非基础属性（关联对象和集合），基础属性总会被拷贝。另外，propertiesFilter 中如果存在表达式，则代表很多时候我们拷贝是在情况不确定的情况下进行的，
     * 此时我们需要 在 propertiesFilter 中声明一些用户统配符的方式对 黑名单的属性进行过滤，以便应对 不能
     * 进行准确拷贝 主张格式为 ..xxxx字符，其中 xxxx 替换为具体属性名称
     *
     * @param <T>
     *            泛型类型，被拷贝的目标类型
     * @param <S>
     *            泛型类型，被拷贝的源类型
     * @param sourceCollections
     *            被拷贝集合对象，并且是源集合对象
     * @param sourceClass
     *            被拷贝集合的源类型
     * @param targetClass
     *            目标集合对象中存储的类型，也就是上面提到的被拷贝后的对象类型
     * @param setCollectionClass
     *            当目标对象属性中包含Set集合时，通过该泛型来创建该集合，如果不传入则默认是LinkedHashSet
     * @param listCollectionClass
     *            当目标对象属性中包含List集合时，通过该泛型来创建该集合，如果不传入则默认是ArrayList
     * @param propertiesFilter
     *            被拷贝的目标属性。对象黑名单
     * @return 返回拷贝源数据后的新集合对象
     *
     * @see #copyObjectByWhiteList(java.lang.Object, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyObjectByBlankList(java.lang.Object, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.String[])
     * @see #copyCollectionByWhiteList(java.lang.Iterable, java.lang.Class,
     *      java.lang.Class, java.lang.Class, java.lang.Class, java.lang.String[])
     */
    public <S, T> Collection<T> copyCollectionByBlankList(Iterable<S> sourceCollections, Class<S> sourceClass,
            Class<T> targetClass, Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
            String... propertiesFilter) {
        if (productValidateService != null) {
            productValidateService.validate();
        }

        if (Objects.isNull(sourceCollections)) {
            return null;
        }
        Validate.notNull(targetClass, "进行拷贝时，必须传入目标类型!!");

        Collection targetCollection = null;
        try {
            // Result type, element order and callback lists follow the same rules as in
            // copyCollectionByWhiteList; only the converter type differs.
            if (Set.class.isAssignableFrom(sourceCollections.getClass())) {
                targetCollection = (setCollectionClass == null ? LinkedHashSet.class : setCollectionClass).newInstance();
            } else {
                targetCollection = (listCollectionClass == null ? ArrayList.class : listCollectionClass).newInstance();
            }
            BeanCopier copier = BeanCopier.create(sourceClass, targetClass, true);
            PropertyConverterByBlank propertyConverter = new PropertyConverterByBlank(targetClass,
                    setCollectionClass == null ? LinkedHashSet.class : setCollectionClass,
                    listCollectionClass == null ? ArrayList.class : listCollectionClass, propertiesFilter);
            List<S> sourceObjects = Lists.newArrayList();
            List<T> targetObjects = Lists.newArrayList();
            for (S item : sourceCollections) {
                T targetItem = targetClass.newInstance();
                copier.copy(item, targetItem, propertyConverter);
                targetCollection.add(targetItem);
                sourceObjects.add(item);
                targetObjects.add(targetItem);
            }

            // 调用callback
            doCallback(sourceClass, sourceObjects, targetClass, targetObjects);

            return targetCollection;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 执行异步请求。 其约束如下： 1、环境参数的传递，位于发起异步请求的线程时，第一手获取的上下文环境，迁移到异步执行线程中
     * 2、上下文的获取过程由容器中所有AsyncThreadHandler的readContext方法完成，这些AsyncThreadHandler随后会被传递给异步任务。
     * 3、在传递环境参数时，我们需要补充写两个类型的类<br>
     * a)一个是继承并实现AsyncThreadHandler接口的处理类，在其中明确自己的环境参数有哪些
     * b)一个是继承并实现AsyncTaskRunnable接口的异步操作类，在其中明确自己具体在异步执行线程中需要执行的业务逻辑（也就是我们传递到本方法中的具体参数）
     *
     * @param asyncTaskRunnable
     *            请求表达式
     */
    public void async(AsyncTaskRunnable asyncTaskRunnable) {
        // The executor is checked first because it is null whenever the service was built outside
        // the container, and in that case applicationContext is null as well.
        Validate.notNull(executorService,
                "该nebula工具类NebulaToolkitService，并没有被程序员通过IOC容器的方式进行注入使用，无法提供异步任务服务。请"
                        + "通过IOC容器取得NebulaToolkitService对象，以便修正该错误");
        Validate.notNull(asyncTaskRunnable, "async方法的入参对象asyncTaskRunnable，不能为null");

        // Handlers are fetched from the container on every call, so the result reflects whatever
        // handler beans exist at that moment; the map is keyed by bean name.
        Map<String, AsyncThreadHandler> asyncThreadHandlerMappings = applicationContext
                .getBeansOfType(AsyncThreadHandler.class);
        List<AsyncThreadHandler> asyncThreadHandlers = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(asyncThreadHandlerMappings)) {
            // readContext runs here, on the calling thread and before submission, so each handler
            // captures the caller's context; the same handler instances are then handed to the
            // task, which is why this loop must finish before the AsyncTask is created.
            Thread currentThread = Thread.currentThread();
            Collection<AsyncThreadHandler> asyncThreadHandlerCollections = asyncThreadHandlerMappings.values();
            for (AsyncThreadHandler asyncThreadHandler : asyncThreadHandlerCollections) {
                if (asyncThreadHandler != null) {
                    asyncThreadHandler.readContext(currentThread);
                    asyncThreadHandlers.add(asyncThreadHandler);
                }
            }
        }
        // getBean with explicit arguments passes the runnable and the prepared handler list to the
        // AsyncTask bean when it is constructed.
        AsyncTask asyncTask = applicationContext.getBean(AsyncTask.class,
                new Object[] { asyncTaskRunnable, asyncThreadHandlers });
        // The caller returns right after submission, so failures inside the task are not reported
        // here; only a rejection by the executor surfaces in this method.
        executorService.execute(asyncTask);
    }

    /**
     * copy完成后的回调
     *
     * @param <S>
     *            变更前的对象类型
     * @param <T>
     *            变更后的目标类型
     * @param sourceClass
     *            变更前的对象类型
     * @param sourceObjects
     *            变更前的对象
     * @param targetClass
     *            变更后的目标类型
     * @param targetObjects
     *            变更后的目标对象
     */
    private <S, T> void doCallback(Class<S> sourceClass, List<?> sourceObjects, Class<T> targetClass,
            List<T> targetObjects) {
        // Called once per copy method with parallel source and target lists; each callback whose
        // validate accepts the class pair runs in the iteration order of the injected set, and the
        // targets are returned to the caller only after all callbacks have run.
        if (!CollectionUtils.isEmpty(copyObjectCallbacks)) {
            for (CopyObjectCallback copyObjectCallback : copyObjectCallbacks) {
                if (copyObjectCallback.validate(sourceClass, targetClass)) {
                    copyObjectCallback.callback(sourceClass, sourceObjects, targetClass, targetObjects);
                }
            }
        }

    }

    /**
     * 属性拷贝转换过滤器
     */
    private abstract class AbstractPropertyConverter implements Converter {
        /**
         * 拷贝的目标类型
         */
        private Class<?> targetClass;

        /**
         * 如果目标类型中存在Set集合，那么我们通过哪些方法创建出具体的Set集合
         */
        private Class<? extends Set> setCollectionClass;
        /**
         * 如果目标类型中存在List集合，那么我们通过哪些方法创建出具体的List集合
         */
        private Class<? extends List> listCollectionClass;

        /**
         * 过滤器进行匹配的当前根节点
         */
        protected PropertiesFilterNode currentRoot;

        /**
         * 构造函数
         */
        public AbstractPropertyConverter(Class<?> targetClass, Class<? extends Set> setCollectionClass,
                Class<? extends List> listCollectionClass, String[] propertiesFilter) {
            // Top-level converters start from an empty, unnamed root that buildPropertyTree then
            // fills from the filter strings.
            this.currentRoot = new PropertiesFilterNode("");
            this.targetClass = targetClass;
            // Null collection classes fall back to LinkedHashSet and ArrayList, the same defaults
            // the public methods apply.
            this.setCollectionClass = setCollectionClass == null ? LinkedHashSet.class : setCollectionClass;
            this.listCollectionClass = listCollectionClass == null ? ArrayList.class : listCollectionClass;

            // 将字段筛选器整理为树结构
            buildPropertyTree(propertiesFilter);
        }

        /**
         * 构造函数
         */
        protected AbstractPropertyConverter(Class<?> targetClass, Class<? extends Set> setCollectionClass,
                Class<? extends List> listCollectionClass, PropertiesFilterNode currentRoot) {
            // Used for nested levels: the placeholder root is replaced right after by the node
            // handed down from the parent level, so nested converters walk the tree built at the
            // top and never parse filter strings again.
            this.currentRoot = new PropertiesFilterNode("");
            this.targetClass = targetClass;
            this.setCollectionClass = setCollectionClass == null ? LinkedHashSet.class : setCollectionClass;
            this.listCollectionClass = listCollectionClass == null ? ArrayList.class : listCollectionClass;
            this.currentRoot = currentRoot;
        }

        /**
         * 将字段筛选器整理为树结构
         *
         * @param propertiesFilters
         */
        private void buildPropertyTree(String[] propertiesFilters) {
            // No filters leaves the root without children or wildcards, so white-list copying
            // keeps only base properties and black-list copying keeps everything.
            if (propertiesFilters == null || propertiesFilters.length == 0) {
                return;
            }

            // 通配符被优先处理，因此我们先抽取出所有的通配符
            List<String> wildcards = new ArrayList<>();
            // Any entry containing ".." anywhere counts as a wildcard, and its first two
            // characters are dropped, so "..creator" becomes "creator"; wildcards then match by
            // exact field name at every depth, not as patterns.
            Arrays.asList(propertiesFilters).stream().filter(item -> StringUtils.indexOf(item, "..") != -1)
                    .forEach(item -> {
                        wildcards.add(item.substring(2));
                    });
            // Wildcards must be set on the root before the loop below, because each child node
            // copies its parent's wildcard array when it is created; setting them later would
            // leave the children without wildcards.
            currentRoot.setWildcards(wildcards.toArray(new String[] {}));

            // 将整理后的通配符从参数属性中删除
            String[] currentPropertiesFilters = Arrays.asList(propertiesFilters).stream()
                    .filter(item -> StringUtils.indexOf(item, "..") == -1).collect(Collectors.toList())
                    .toArray(new String[] {});

            // Each remaining entry is a dotted path: "orders.items" creates or reuses root, then
            // orders, then items, and a second entry "orders.buyer" adds buyer under the same
            // orders node.
            for (int index = 0; currentPropertiesFilters != null && index < currentPropertiesFilters.length; index++) {
                String propertiyFilterItem = currentPropertiesFilters[index];
                // StringUtils.split drops empty tokens, so a single leading or trailing dot is
                // ignored.
                String[] propertiyItemArrays = StringUtils.split(propertiyFilterItem, ".");
                PropertiesFilterNode currentPropertyNode = currentRoot;
                for (int sum = 0; sum < propertiyItemArrays.length; sum++) {
                    String propertiyItem = propertiyItemArrays[sum];
                    // addAndGetChildProperty returns null only for a blank segment, which ends
                    // that path; the segments already added before it stay in the tree.
                    currentPropertyNode = currentPropertyNode.addAndGetChildProperty(propertiyItem);
                    if (currentPropertyNode == null) {
                        // 进入到这里，说明嵌套属性名称传入有误
                        break;
                    }
                }
            }
        }

        /**
         * 判断是否javabean的基本属性
         *
         * <ul>
         * <li>byte、short、int、long、float、double、char、boolean</li>
         * <li>及其等同包装类型</li>
         * <li>JSON类型、与源值类型相同的枚举类型</li>
         * <li>Date、String等java基础类型（非Iterable）</li>
         * </ul>
         *
         * @param fieldValue
         *            源属性值
         * @param targetFieldClass
         *            基础属性的目标对象类型
         * @return 返回是否基本属性
         */
        private boolean isBaseProperty(Object fieldValue, Class targetFieldClass) {

            // Primitives and their wrappers are always base values and are passed through
            // unchanged.
            if (targetFieldClass.isPrimitive() || targetFieldClass == java.lang.Byte.class
                    || targetFieldClass == java.lang.Short.class || targetFieldClass == java.lang.Integer.class
                    || targetFieldClass == java.lang.Long.class || targetFieldClass == java.lang.Float.class
                    || targetFieldClass == java.lang.Double.class || targetFieldClass == java.lang.Character.class
                    || targetFieldClass == java.lang.Boolean.class) {
                return true;
            }
            // fastjson JSON subclasses are treated as base values, so such objects are passed by
            // reference rather than copied.
            if (JSON.class.isAssignableFrom(targetFieldClass)) {
                return true;
            }

            // fieldValue must be non-null here; convert returns early for null values.
            Class<?> sourceFieldClass = fieldValue.getClass();
            // An enum is a base value only when the source value has exactly the target enum
            // class; convert has already returned null for any other enum pair.
            if (targetFieldClass.isEnum() && targetFieldClass == sourceFieldClass) {
                return true;
            }
            String fieldTypeName = targetFieldClass.getName();
            // Types are matched by package prefix and count as base values unless they are
            // Iterable: String, Date or BigDecimal pass through, and so does a Map, which is not
            // Iterable, so maps are shared with the source rather than copied; Lists and Sets go
            // on to collection copying.
            if ((StringUtils.startsWith(fieldTypeName, "java.") || StringUtils.startsWith(fieldTypeName, "javax.")
                    || StringUtils.startsWith(fieldTypeName, "org.springframework.")
                    || StringUtils.startsWith(fieldTypeName, "org.apache."))
                    && !Iterable.class.isAssignableFrom(targetFieldClass)) {
                return true;
            }

            return false;
        }

        // 由set方法名推导出字段名，例如setName -> name
        private String findFieldNameByMehthod(Object fieldMethodObject) {
            // The context object is the setter name: the first "s" becomes "g" and the first "get"
            // is then removed, so "setName" gives "getName" and then "Name" before
            // TStringUtils.letterLowercase is applied.
            String fieldSetMethodName = fieldMethodObject.toString();
            String fieldGetMethodName = StringUtils.replace(fieldSetMethodName, "s", "g", 1);
            String fieldName = RegExUtils.replaceFirst(fieldGetMethodName, "get", "");
            fieldName = TStringUtils.letterLowercase(fieldName);
            return fieldName;
        }

        private Field findDeclaredField(Class<?> targetClass, String fieldName) {
            try {
                // getDeclaredField sees private fields, but only those declared on one class, so
                // on a miss the search climbs to the superclass; past Object it logs a warning and
                // returns null.
                return targetClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                if (targetClass.getSuperclass() != null) {
                    return findDeclaredField(targetClass.getSuperclass(), fieldName);
                }
                LOGGER.warn(e.getMessage(), "在中拷时未找到目标类的属性");
                return null;
            }
        }

        private Collection buildCollection(Class<?> targetCollectionClass) throws IllegalAccessException,
                InstantiationException {
            // Chooses by the declared field type: Set-typed fields get setCollectionClass,
            // List-typed fields get listCollectionClass, and anything else, such as a field
            // declared as Collection, gets a HashSet.
            if (Set.class.isAssignableFrom(targetCollectionClass)) {
                return setCollectionClass.newInstance();
            }
            if (List.class.isAssignableFrom(targetCollectionClass)) {
                return listCollectionClass.newInstance();
            }
            return Sets.newHashSet();
        }

        /**
         * 属性值转换判别：
         * <p>
         * 1、查看其实sourceFieldClass的类型和目标类型是否一致或者可以相互兼容<br>
         * a)目标类型是枚举类型，但是与源类型不是相同的类型，不拷贝<br>
         * b)源类型是数组，而目标类型不是，或者源类型不是数组，而目标类型却是，不拷贝<br>
         * c)源类型是Iterable，而目标类型不是，或者源类型不是Iterable，而目标类型却是，不拷贝
         * </p>
         * <p>
         * 2、源类型和目标类型都一致情况下
         * <ul>
         * <li>a)当两个属性都为基础属性的时候，直接拷贝（详见 {@link #isBaseProperty(java.lang.Object, java.lang.Class) }）</li>
         * <li>b)当两个属性对象为其它Java对象时，本身先拷贝并创建新对象，再将该新对象的属性进行赋值。其中，在创建新对象时，通过目标类型进行对象的创建。只不过在创建时，基于该字段属性的名称，进行</li>
         * <li>名单的过滤，以支持多层级的属性赋值</li>
         * <li>c)当目标类型是集合的时候，进行第二层次的拷贝</li>
         * </ul>
         * </p>
         *
         * 0.在进行拷贝时，如果源类型fileValue属性为null，那么赋值结果就是null，也就是没有赋值空字符串 <br>
         * 1.当两个Bean的该属性名一致且可以互相赋值的时候
         * <br>
         * a)如果为基础属性，不用变换，直接赋值<br>
         * b)如果是其他对象，进行基于名单的属性递归拷贝<br>
         * c)如果属性是集合，进行集合中的迭代拷贝工作
         * <br/>
         * 2.当两个Bean中的该属性不可以进行对象的转换（比如两个不同的Enum类型） 不进行拷贝
         *
         * @param fieldValue
         *            属性值
         * @param targetFieldClass
         *            属性类型
         * @param fieldMethodObject
         *            属性的set方法名称
         * @return 返回新的属性值
         */
        @Override
        public Object convert(Object fieldValue, Class targetFieldClass, Object fieldMethodObject) {
            // A null source value converts to null, so the target setter is called with null.
            if (fieldValue == null) {
                return null;
            }

            // targetFieldClass 用于确认字段的类型
            Validate.notNull(targetFieldClass, "转换时目标class不能为空，请检查");
            // With a converter enabled, BeanCopier passes the setter name as this context
            // argument, which findFieldNameByMehthod depends on.
            Validate.notNull(fieldMethodObject, "元对象的set方法必须编写，请检查!!");

            Class<?> sourceFieldClass = fieldValue.getClass();
            // Shape mismatches return null instead of throwing: a different enum type, or an array
            // on only one side, leaves the target property null.
            if ((targetFieldClass.isEnum() && targetFieldClass != sourceFieldClass)
                    || (targetFieldClass.isArray() && !sourceFieldClass.isArray())
                    || (sourceFieldClass.isArray() && !targetFieldClass.isArray())) {
                return null;
            }

            // Likewise when only one side is Iterable, for example a List source against a String
            // target.
            if ((Iterable.class.isAssignableFrom(sourceFieldClass)
                    && !Iterable.class.isAssignableFrom(targetFieldClass))
                    || (!Iterable.class.isAssignableFrom(sourceFieldClass)
                            && Iterable.class.isAssignableFrom(targetFieldClass))) {
                return null;
            }

            // * 1.当两个Bean的该属性名一致且可以互相赋值的时候
            // * __a)如果为基础属性，不用变换，直接赋值
            boolean baseProperty = isBaseProperty(fieldValue, targetFieldClass);
            if (baseProperty) {
                return fieldValue;
            }

            // * 1.当两个Bean的该属性名一致且可以互相赋值的时候
            // * b)如果是其他对象，进行基于名单的属性递归拷贝
            String fieldName = findFieldNameByMehthod(fieldMethodObject);

            // 判断本字段是否需要进行下级拷贝
            boolean isDoNextFilterNode = doNextFilterNode(currentRoot, fieldName);
            // For the white list this passes only named or wildcard fields, and for the black list
            // only fields that are neither; a rejected nested property is set to null on the
            // target.
            if (!isDoNextFilterNode) {
                return null;
            }

            PropertiesFilterNode nextFilterNode = null;
            // The next node is the named child when one exists, otherwise a fresh unnamed node
            // carrying only the current wildcards, so a field reached by wildcard (white list) or
            // by not being listed (black list) has its nested beans filtered by wildcards alone.
            // In black-list mode descent happens only when no child exists, so the fresh node is
            // always used there.
            if (currentRoot != null) {
                nextFilterNode = currentRoot.getChildProperty(fieldName);
                if (nextFilterNode == null) {
                    nextFilterNode = new PropertiesFilterNode("", currentRoot.getWildcards());
                }
            }

            // Collections are handled before plain objects because a collection-typed field needs
            // its element type read from the target field's generic declaration; reflective
            // failures from either path leave convert as IllegalArgumentException.
            try {
                // 没有通过上面的所有条件的转换，全部通过递归拷贝工具进行转换与生成
                if (Collection.class.isAssignableFrom(targetFieldClass)) {
                    // * c)当目标类型是集合的时候，进行第二层次的拷贝
                    Collection results = convertPersistentCollectionClass(targetClass, fieldValue, targetFieldClass,
                            fieldName, nextFilterNode);
                    return results;
                }
                return convertPersistentClass(fieldValue, targetFieldClass, nextFilterNode);
            } catch (InstantiationException | IllegalAccessException | NoSuchFieldException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /**
         * 判断是否还需要处理下级属性<br/>
         * 其返回true的条件分两种：<br/>
         * 1、当黑名单模式的时候，因为在后续判断中，会通过返回值来确定是否进行拷贝，
         * 所以对于黑名单模式来说：属性在黑名单中，那么不拷贝；属性不在黑名单中，那么要进行后续的拷贝逻辑，所以返回true<br/>
         * 2、当白名单模式的时候，属性在白名单中，那么需要进行后续的拷贝逻辑，返回true；如果属性不在白名单中，那么不进行后续拷贝，返回false
         *
         * @param root
         *            根节点
         * @param fieldName
         *            当前字段
         * @return 返回是否需要继续进行下级属性的过滤操作。
         */
        protected abstract boolean doNextFilterNode(PropertiesFilterNode root, String fieldName);

        /**
         * 获取下一级属性拷贝转换过滤器
         *
         * @param targetItemClass
         *            下级拷贝目标类
         * @param setCollectionClass
         *            Set集合在本级属性拷贝中的创建集合
         * @param listCollectionClass
         *            List集合在本级属性拷贝中的创建集合
         * @param nextFilterNode
         *            下级属性过滤
         * @return 获得的属性拷贝转换器
         */
        protected abstract AbstractPropertyConverter nextPropertyConverter(Class<?> targetItemClass,
                Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
                PropertiesFilterNode nextFilterNode);

        /**
         * 集合类型的属性拷贝转换：根据目标字段声明的泛型类型创建集合中的每一个目标对象，
         * 并使用下一级属性拷贝转换过滤器（携带下级过滤节点）对集合中的每一个元素进行拷贝
         *
         * @param targetClass
         *            当前拷贝的目标类型
         * @param fieldValue
         *            源属性值（集合）
         * @param targetFieldClass
         *            目标属性类型
         * @param fieldName
         *            属性名称
         * @param nextFilterNode
         *            下级属性过滤节点
         * @return 拷贝后的集合
         * @throws NoSuchFieldException
         * @throws IllegalAccessException
         * @throws InstantiationException
         */
        private Collection convertPersistentCollectionClass(Class<?> targetClass, Object fieldValue,
                Class targetFieldClass, String fieldName, PropertiesFilterNode nextFilterNode)
                throws NoSuchFieldException, IllegalAccessException, InstantiationException {
            Collection<?> fieldValues = (Collection) fieldValue;
            // An empty source gives an empty collection of the configured type without looking up
            // the field.
            if (fieldValues.isEmpty()) {
                return buildCollection(targetFieldClass);
            }

            // 取得目标属性数据的实际对象
            Collection targetFieldValues = buildCollection(targetFieldClass);
            Class<?> targetItemClass = null;
            // The field is searched on this converter's own target class, the bean being filled,
            // including its superclasses; if it cannot be found, an empty HashSet is returned and
            // no element is copied.
            Field field = findDeclaredField(targetClass, fieldName);
            if (field == null) {
                return Sets.newHashSet();
            }
            // 如果为下面的结构
            // private List<String> dd;
            Type genericType = field.getGenericType();
            // Only a parameterized declaration reveals the element type: for "private
            // List<OrderItem> items" the element class is OrderItem and the result is an ArrayList
            // by default, while a raw declaration ends in an empty HashSet.
            if (genericType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) genericType;
                targetItemClass = (Class) pt.getActualTypeArguments()[0];
                if (targetItemClass == null) {
                    return Sets.newHashSet();
                }
                String fieldTypeName = targetItemClass.getName();
                if (StringUtils.isBlank(fieldTypeName)) {
                    return Sets.newHashSet();
                }

                // Each element is copied from its own runtime class with a fresh converter for the
                // same next node, so elements of mixed subclasses are handled one by one. Elements of
                // base types (String, boxed numbers, enums) are kept as they are. Order follows the
                // source iteration, and with a Set target, elements equal by equals collapse.
                for (Object fieldValueItem : fieldValues) {
                    if (isBaseProperty(fieldValueItem, targetItemClass)) {
                        targetFieldValues.add(fieldValueItem);
                        continue;
                    }
                    Class<?> fieldValueItemClass = fieldValueItem.getClass();
                    BeanCopier fieldCopier = BeanCopier.create(fieldValueItemClass, targetItemClass, true);
                    // targetItemClass needs a no-argument constructor; unlike
                    // convertPersistentClass there is no fallback to the source element's class
                    // here, so a failure surfaces from convert as IllegalArgumentException.
                    Object currentTargetFieldValue = targetItemClass.newInstance();
                    fieldCopier.copy(fieldValueItem, currentTargetFieldValue, nextPropertyConverter(targetItemClass,
                            setCollectionClass, listCollectionClass, nextFilterNode));
                    targetFieldValues.add(currentTargetFieldValue);
                }
                return targetFieldValues;
            }
            return Sets.newHashSet();
        }

        /**
         * 非集合类型的属性拷贝转换：创建目标属性对象（目标类型无法实例化时使用源值的实际类型），
         * 并使用下一级属性拷贝转换过滤器（携带下级过滤节点）进行拷贝
         *
         * @param fieldValue
         *            源属性值
         * @param targetFieldClass
         *            目标属性类型
         * @param nextFilterNode
         *            下级属性过滤节点
         * @return 拷贝后的属性值
         */
        private Object convertPersistentClass(Object fieldValue, Class targetFieldClass,
                PropertiesFilterNode nextFilterNode) throws IllegalAccessException, InstantiationException {
            Object currentFieldValue = fieldValue;
            Class<?> currentFieldItemClass = fieldValue.getClass();
            Class<?> currentTargetFieldClass = targetFieldClass;
            Object currentTargetFieldValue = null;
            // When the declared target type cannot be instantiated (an interface, an abstract
            // class, or a class without a no-argument constructor), the source value's own class
            // is instantiated instead and becomes the copy target; a field declared as an abstract
            // Shape that holds a Circle gets a new Circle.
            try {
                // new不了，说明是接口或者抽象类
                currentTargetFieldValue = currentTargetFieldClass.newInstance();
            } catch (InstantiationException e) {
                // 确保在属性声明中是接口或者抽象类，实际存球有具体的实现类，该方式解决后续创建对象出问题
                currentTargetFieldValue = currentFieldItemClass.newInstance();
                currentTargetFieldClass = currentFieldItemClass;
            }

            // The copier maps from the value's runtime class to the chosen target class, and the
            // next converter is rooted at nextFilterNode, so the same filter mode continues one
            // level deeper.
            BeanCopier fieldCopier = BeanCopier.create(currentFieldItemClass, currentTargetFieldClass, true);
            fieldCopier.copy(currentFieldValue, currentTargetFieldValue, nextPropertyConverter(currentTargetFieldClass,
                    setCollectionClass, listCollectionClass, nextFilterNode));
            return currentTargetFieldValue;
        }
    }

    /**
     * 白名单字段过滤器
     */
    private class PropertyConverterByWhite extends AbstractPropertyConverter {

        /**
         * Top-level white-list converter: parses the filter strings into a fresh tree.
         */
        public PropertyConverterByWhite(Class<?> targetClass, Class<? extends Set> setCollectionClass,
                Class<? extends List> listCollectionClass, String[] propertiesFilter) {
            super(targetClass, setCollectionClass, listCollectionClass, propertiesFilter);
        }

        /**
         * 构造函数（私有）
         *
         * @param targetClass
         *            目标类
         * @param setCollectionClass
         *            Set集合创建方式
         * @param listCollectionClass
         *            List集合创建方式
         * @param currentRoot
         *            当前根字段路径定义
         */
        private PropertyConverterByWhite(Class<?> targetClass, Class<? extends Set> setCollectionClass,
                Class<? extends List> listCollectionClass, PropertiesFilterNode currentRoot) {
            // Nested levels reuse a node of the existing tree instead of parsing strings.
            super(targetClass, setCollectionClass, listCollectionClass, currentRoot);
        }

        /**
         * A field passes when it is a child of this node or matches a wildcard; with the entry
         * "orders.items", a bean field orders passes at the top level and items passes inside each
         * order, while any other nested field receives null.
         */
        @Override
        protected boolean doNextFilterNode(PropertiesFilterNode root, String fieldName) {
            // 没有过滤节点时，不进行后续拷贝
            if (root == null) {
                return false;
            }
            // 如果不是从属于下一个节点的
            if (root.getChildProperty(fieldName) == null &&
            // 那么再判断一下该属性是否可以匹配通配符
            !root.matchWildcard(fieldName)) {
                return false;
            }
            return true;
        }

        @Override
        protected AbstractPropertyConverter nextPropertyConverter(Class<?> targetItemClass,
                Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
                PropertiesFilterNode nextFilterNode) {
            // Keeps white-list mode for the next level; the collection classes are handed down
            // unchanged.
            return new PropertyConverterByWhite(targetItemClass, setCollectionClass, listCollectionClass,
                    nextFilterNode);
        }
    }

    /**
     * 黑名单字段过滤器
     */
    private class PropertyConverterByBlank extends AbstractPropertyConverter {

        /**
         * Top-level black-list converter built from the filter strings.
         */
        public PropertyConverterByBlank(Class<?> targetClass, Class<? extends Set> setCollectionClass,
                Class<? extends List> listCollectionClass, String[] propertiesFilter) {
            super(targetClass, setCollectionClass, listCollectionClass, propertiesFilter);
        }

        private PropertyConverterByBlank(Class<?> targetClass, Class<? extends Set> setCollectionClass,
                Class<? extends List> listCollectionClass, PropertiesFilterNode currentRoot) {
            super(targetClass, setCollectionClass, listCollectionClass, currentRoot);
        }

        /**
         * The reverse of the white list: a field is blocked when it is a child of this node or
         * matches a wildcard, so an entry such as "orders.items" makes orders a child of the root,
         * and the whole orders property is skipped, not only its items.
         */
        @Override
        protected boolean doNextFilterNode(PropertiesFilterNode root, String fieldName) {
            // 没有过滤节点时，不进行后续拷贝
            if (root == null) {
                return false;
            }
            // 如果不是从属于下一个节点的
            if (root.getChildProperty(fieldName) == null &&
            // 那么再判断一下该属性是否可以匹配通配符
            !root.matchWildcard(fieldName)) {
                return true;
            }

            return false;
        }

        @Override
        protected AbstractPropertyConverter nextPropertyConverter(Class<?> targetItemClass,
                Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
                PropertiesFilterNode nextFilterNode) {
            // Keeps black-list mode for the next level.
            return new PropertyConverterByBlank(targetItemClass, setCollectionClass, listCollectionClass,
                    nextFilterNode);
        }
    }

    /**
     * 用于在本类中进行copy属性名称的临时树结构，该树结构中，每一个节点表示上一个节点的某个属性，并且，每一个拥有子节点的节点，都代表是当前
     * 拷贝对象的某个属性
     */
    private class PropertiesFilterNode {
        /**
         * Segment name; the root and the fallback nodes created in convert have an empty name.
         */
        private String propertyName;
        /**
         * Exact field names that count as matches at this node; a child receives the same array
         * reference from its parent when it is created.
         */
        private String[] wildcards;
        /**
         * Nodes do not override equals, so this set holds them by identity; uniqueness by name
         * comes from addAndGetChildProperty, not from the set.
         */
        private Set<PropertiesFilterNode> childproperties = new HashSet<>();

        /**
         * Used for the root; wildcards stay null until setWildcards is called, and remain null
         * when no filter strings are given.
         */
        public PropertiesFilterNode(String propertyName) {
            this.propertyName = propertyName;
        }

        public PropertiesFilterNode(String propertyName, String[] wildcards) {
            this.propertyName = propertyName;
            this.wildcards = wildcards;
        }

        public void setWildcards(String[] wildcards) {
            this.wildcards = wildcards;
        }

        public String[] getWildcards() {
            return this.wildcards;
        }

        /**
         * A linear scan by name that returns the first match or null; since names are kept unique,
         * there is at most one match.
         */
        public PropertiesFilterNode getChildProperty(String propertyName) {
            List<PropertiesFilterNode> resultChilds = childproperties.stream()
                    .filter(item -> StringUtils.equals(item.getPropertyName(), propertyName))
                    .collect(Collectors.toList());
            if (resultChilds == null || resultChilds.isEmpty()) {
                return null;
            }
            return resultChilds.get(0);
        }

        /**
         * Exact comparison only: with wildcards {"creator"} a field named creator matches while
         * creatorId does not, and a null or empty array never matches.
         */
        public boolean matchWildcard(String fieldName) {
            if (wildcards == null || wildcards.length == 0) {
                return false;
            }
            return StringUtils.equalsAny(fieldName, wildcards);
        }

        /**
         * Blank names yield null so that buildPropertyTree can stop on a bad path segment; an
         * existing child with the same name is returned instead of adding a duplicate.
         */
        private PropertiesFilterNode addAndGetChildProperty(String propertyName) {
            if (StringUtils.isBlank(propertyName)) {
                return null;
            }

            PropertiesFilterNode currentNode = getChildProperty(propertyName);
            if (currentNode != null) {
                return currentNode;
            }
            currentNode = new PropertiesFilterNode(propertyName, this.wildcards);
            childproperties.add(currentNode);
            return currentNode;
        }

        public String getPropertyName() {
            return propertyName;
        }
    }
}
