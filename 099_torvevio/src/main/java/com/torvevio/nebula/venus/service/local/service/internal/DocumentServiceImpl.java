/*
 * Manages a tree of text documents across three stores: a relational repository for metadata, an
 * Elasticsearch repository for keyword search, and files written and read through the file event
 * listener. Create and update first validate, then write the content to a file, then save and
 * flush the row, then index a copy in Elasticsearch. Export packs a serialized list of every
 * document, their content files and referenced images into one zip. Import reads that zip back,
 * rebuilds the tree from parent ids and recreates only the documents that have no matching title
 * under the same parent.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.common.entity.UuidEntity;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.FileUtils;
import com.torvevio.nebula.common.util.ZipFileUtils;
import com.torvevio.nebula.venus.sdk.config.SimpleVenusProperties;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.torvevio.nebula.venus.sdk.service.document.DocumentService;
import com.torvevio.nebula.venus.sdk.service.image.ImageHandleService;
import com.torvevio.nebula.venus.sdk.vo.DocumentVo;
import com.torvevio.nebula.venus.service.local.elasticsearch.repository.DocumentEsRepository;
import com.torvevio.nebula.venus.service.local.entity.DocumentEntity;
import com.torvevio.nebula.venus.service.local.repository.DocumentRepository;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.transaction.Transactional;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Service("DocumentServiceImpl")
public class DocumentServiceImpl implements DocumentService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentServiceImpl.class);
    /**
     * Extension given to each content file this service generates, in create or update and in
     * import.
     */
    private static final String MD_FILE_SUFFIX = "txt";
    /**
     * Name of the zip entry that holds the serialized document list; export writes it first, and
     * import rejects a zip that lacks it.
     */
    private static final String ZIP_DOCUMENT_FILE_NAME = "documents.in";

    /**
     * 默认排序值
     */
    private static final Integer DEFAULT_SORT = 1000;

    @Autowired
    private SimpleVenusProperties venusProperties;

    @Autowired
    private DocumentRepository documentRepository;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Autowired
    private DocumentEsRepository documentEsRepository;

    @Autowired
    private ImageHandleService imageViewService;

    @Autowired
    private VenusFileEventListener venusFileEventListener;

    /**
     * Creates a new document from the value object, stamping the current account on both create
     * and modify fields, and returns a copy of the saved entity.
     */
    @Override
    @Transactional
    public DocumentVo create(DocumentVo documentVo) {
        String account = this.findAccount();
        this.createValidation(documentVo);

        // The string array names the nested properties to copy, here the parent reference, so the
        // new row is linked to its parent.
        DocumentEntity document = nebulaToolkitService.copyObjectByWhiteList(documentVo, DocumentEntity.class,
                HashSet.class, ArrayList.class, new String[]{"parent"});
        document.setCreateAccount(account);
        document.setModifyAccount(account);
        Date nowDate = new Date();
        document.setCreateTime(nowDate);
        document.setModifyTime(nowDate);
        Integer sort = documentVo.getSort();
        if (sort == null) {
            document.setSort(DEFAULT_SORT);
        }
        // The content file is written before the row is saved, so the generated file name and
        // folder are stored with the row.
        saveDucomentContent(document);
        documentRepository.saveAndFlush(document);
        // Indexing happens last, so the search copy carries the final file location.
        saveEsDocument(document);
        return nebulaToolkitService.copyObjectByWhiteList(document, DocumentVo.class,
                HashSet.class, ArrayList.class, new String[]{});
    }

    /**
     * A new document must not carry an id; passing null as the current title makes the
     * duplicate-title check always run.
     */
    private void createValidation(DocumentVo documentVo) {
        Validate.notNull(documentVo, "文档对象必须传入，请检查!!");
        Validate.isTrue(documentVo.getId() == null, "新增文档时，不能传入ID！");
        commonValidation(documentVo, null);
    }

    /**
     * Entity variant used by import: the entity is copied to a value object so the same title and
     * parent rules apply.
     */
    private void createValidation(DocumentEntity document) {
        Validate.notNull(document, "文档对象必须传入，请检查!!");
        DocumentVo documentVo = nebulaToolkitService.copyObjectByWhiteList(document, DocumentVo.class,
                null, null, new String[]{"parent"});
        commonValidation(documentVo, null);
    }

    /**
     * Enforces a non-blank title, an existing parent when one is given, and a title unique among
     * siblings, where siblings are the documents with the same parent or the other roots.
     */
    private void commonValidation(DocumentVo documentVo, String currentTitle) {
        String title = documentVo.getTitle();
        Validate.notBlank(title, "标题不能为空");
        DocumentVo parent = documentVo.getParent();
        if (parent != null) {
            Validate.notBlank(parent.getId(), "父id不能为空");
            DocumentEntity parentDocument = documentRepository.findById(parent.getId()).orElse(null);
            Validate.notNull(parentDocument, "父文档不存在！");
        }
        // The uniqueness query runs only when the title differs from currentTitle, so an update
        // that keeps its stored title skips it; for example renaming "Intro" to "Intro" does no
        // count, while "Intro" to "Guide" does.
        if (currentTitle == null || !currentTitle.equals(title)) {
            if (parent == null) {
                long count = documentRepository.countByNullParentAndTitle(documentVo.getTitle());
                Validate.isTrue(count == 0, "title不能重名，请重新传入！！");
            } else {
                long count = documentRepository.countByParentAndTitle(documentVo.getTitle(), parent.getId());
                Validate.isTrue(count == 0, "title不能重名，请重新传入！！");
            }
        }
    }

    /**
     * Updates title, content, sort and parent of a stored document; the id is required and the row
     * must exist.
     */
    @Override
    @Transactional
    public DocumentVo update(DocumentVo documentVo) {
        String account = this.findAccount();
        this.updateValidation(documentVo);
        DocumentEntity document = documentRepository.findById(documentVo.getId()).orElse(null);
        Validate.notNull(document, "要修改的文档对象不存在!!");
        // The stored title is passed so an unchanged title is not reported as a clash with itself.
        commonValidation(documentVo, document.getTitle());
        document.setTitle(documentVo.getTitle());
        document.setContent(documentVo.getContent());
        document.setModifyAccount(account);
        document.setModifyTime(new Date());
        document.setSort(documentVo.getSort());
        DocumentVo parentVo = documentVo.getParent();
        if (parentVo != null) {
            // A document cannot be its own parent; deeper cycles are caught by the walk below.
            Validate.isTrue(!parentVo.getId().equals(documentVo.getId()), "禁止将该文档本身设置为上级");
            DocumentEntity parent = new DocumentEntity();
            parent.setId(parentVo.getId());
            document.setParent(parent);

            // The set starts with the new parent id, so the walk fails if that parent is found
            // among this document's descendants.
            Set<String> documentStack = new HashSet<>();
            documentStack.add(parentVo.getId());
            validateCircular(document, documentStack);
        } else {
            document.setParent(null);
        }
        saveDucomentContent(document);
        documentRepository.saveAndFlush(document);
        saveEsDocument(document);
        return nebulaToolkitService.copyObjectByWhiteList(document, DocumentVo.class,
                HashSet.class, ArrayList.class, new String[]{});
    }

    /**
     * Walks the stored subtree below the document depth first, querying children by parent id, and
     * fails as soon as a child id is already in the set. Example: with A over B over C, moving A
     * under C starts with {C}; B is added, then B's child C is found in the set and the update is
     * rejected.
     */
    private void validateCircular(DocumentEntity document, Set<String> documentStack) {
        List<DocumentEntity> children = documentRepository.findByParent(document.getId());
        if (CollectionUtils.isEmpty(children)) {
            return;
        }

        for (DocumentEntity child : children) {
            Validate.isTrue(!documentStack.contains(child.getId()), "形成循环依赖，更新失败，请检查！");
            documentStack.add(child.getId());
            validateCircular(child, documentStack);
        }
    }

    /**
     * Only checks presence of the object and its id; existence is checked by the caller.
     */
    private void updateValidation(DocumentVo documentVo) {
        Validate.notNull(documentVo, "文档对象必须传入，请检查!!");
        String id = documentVo.getId();
        Validate.notBlank(id, "文档id必须传入，请检查!!");
    }

    /**
     * Writes the document's content as UTF-8 to a file through the listener; null content leaves
     * the file and its location untouched.
     */
    private void saveDucomentContent(DocumentEntity document) {
        if (document.getContent() == null) {
            return;
        }
        String fileName = document.getFileName();
        String relativeLocal = document.getRelativeLocal();
        byte[] documentContent = document.getContent().getBytes(StandardCharsets.UTF_8);
        // A new file name and folder are made only when both are blank; otherwise the existing
        // file location is written again with the new bytes.
        if (StringUtils.isAllBlank(fileName, relativeLocal)) {
            fileName = UUID.randomUUID().toString() + "." + MD_FILE_SUFFIX;
            relativeLocal = randomRelativeLocal();
        }
        venusFileEventListener.onSaveFile(relativeLocal, fileName, fileName, documentContent);
        document.setRelativeLocal(relativeLocal);
        document.setFileName(fileName);
    }

    /**
     * Builds a folder path of the form "/document/", an eight-digit day folder from the yyyyMMdd
     * pattern, "/", then one digit, since nextInt(100) % 10 falls in 0 to 9.
     */
    private String randomRelativeLocal() {
        String folderName = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return StringUtils.join("/document/", folderName, "/", new Random().nextInt(100) % 10);
    }

    /**
     * Returns the whole tree: each document with no parent becomes a root, and its descendants are
     * filled in recursively from the entity's children.
     */
    @Override
    public Set<DocumentVo> findTree() {
        Set<DocumentVo> documentSet = new LinkedHashSet<>();

        // 查找根文档
        Set<DocumentEntity> rootDocuments = documentRepository.findByNullParent();
        if (CollectionUtils.isEmpty(rootDocuments)) {
            // No roots gives an empty set, not null.
            return Sets.newHashSet();
        }
        for (DocumentEntity documentEntity : rootDocuments) {
            DocumentVo documentVo = nebulaToolkitService.copyObjectByWhiteList(documentEntity, DocumentVo.class,
                    LinkedHashSet.class, ArrayList.class, new String[]{"parent"});
            documentVo.setDocuments(findChildren(documentEntity));
            documentSet.add(documentVo);
        }

        return documentSet;
    }

    /**
     * @description 递归子文档
     */
    private Set<DocumentVo> findChildren(DocumentEntity documentEntity) {
        // Recurses through the entity's children, copying each one without its parent so the
        // result nests only downward; a document with no children gets an empty set.
        Set<DocumentVo> documentVoSet = new LinkedHashSet<>();
        Set<DocumentEntity> children = documentEntity.getDocuments();
        if (CollectionUtils.isEmpty(children)) {
            return Sets.newHashSet();
        }

        for (DocumentEntity child : children) {
            DocumentVo documentVo = nebulaToolkitService.copyObjectByWhiteList(child, DocumentVo.class,
                    HashSet.class, ArrayList.class, new String[]{"parent"});
            documentVo.setDocuments(findChildren(child));
            documentVoSet.add(documentVo);
        }

        return documentVoSet;
    }

    /**
     * Deleting an unknown id does nothing; a known id removes the document and its whole subtree.
     */
    @Override
    @Transactional
    public void deleteById(String id) {
        Validate.notBlank(id, "删除时文档唯一主键id不能为空，请检查!!");
        DocumentEntity document = documentRepository.findById(id).orElse(null);
        if (document == null) {
            return;
        }
        this.deleteDocument(document);
    }

    /**
     * @description 文档树结构删除
     */
    private void deleteDocument(DocumentEntity document) {
        // Children are removed before their parent, depth first, and each node is removed from the
        // database, the search index and its content file.
        Set<DocumentEntity> children = document.getDocuments();
        // 若有子节点，则优先删除子节点
        if (!CollectionUtils.isEmpty(children)) {
            for (DocumentEntity documentEntity : children) {
                this.deleteDocument(documentEntity);
            }
        }
        documentRepository.delete(document);
        documentEsRepository.delete(document);
        this.deleteFile(document);
    }

    /**
     * @description 删除本地文件
     */
    private void deleteFile(DocumentEntity document) {
        String fileRename = document.getFileName();
        String relativeLocal = document.getRelativeLocal();
        // A document with neither a file name nor a folder has no file to delete.
        if (StringUtils.isAllBlank(fileRename, relativeLocal)) {
            return;
        }
        venusFileEventListener.onDeleteFile(relativeLocal, fileRename, fileRename);
    }

    /**
     * Returns null for an unknown id; otherwise the content is read from the file when both the
     * file name and folder are set, and a missing file yields empty content.
     */
    @Override
    public DocumentVo findDetailsById(String id) {
        DocumentEntity document = documentRepository.findById(id).orElse(null);
        if (document == null) {
            return null;
        }
        String fileRename = document.getFileName();
        String relativeLocal = document.getRelativeLocal();
        if (!StringUtils.isEmpty(fileRename) && !StringUtils.isEmpty(relativeLocal)) {
            byte[] bytes = venusFileEventListener.onReadFileContent(relativeLocal, fileRename);
            String content = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
            document.setContent(content);
        }
        return nebulaToolkitService.copyObjectByWhiteList(document, DocumentVo.class,
                HashSet.class, ArrayList.class, new String[]{});
    }

    /**
     * Keyword search goes to Elasticsearch only; a blank keyword or no hits both give an empty
     * list.
     */
    @Override
    public List<DocumentVo> findByKeyword(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            return Lists.newArrayList();
        }
        List<DocumentEntity> documents = documentEsRepository.findByKeyword(keyword);
        if (CollectionUtils.isEmpty(documents)) {
            return Lists.newArrayList();
        }
        Collection<DocumentVo> documentVos = nebulaToolkitService.copyCollectionByWhiteList(documents, DocumentEntity.class,
                DocumentVo.class, HashSet.class, ArrayList.class, new String[]{});
        return Lists.newArrayList(documentVos);
    }

    /**
     * Builds the export zip in memory and returns its bytes; an IO failure is logged and rethrown
     * as IllegalArgumentException.
     */
    @Override
    public byte[] export() {
        List<DocumentEntity> documents = documentRepository.findAll();
        if(CollectionUtils.isEmpty(documents)){
            documents = new ArrayList<>();
        }
        // The parent property is kept in the copies because import rebuilds the tree from each
        // entry's parent id.
        Collection<DocumentEntity> collection = nebulaToolkitService.copyCollectionByWhiteList(documents, DocumentEntity.class,
                DocumentEntity.class, HashSet.class, ArrayList.class, new String[]{"parent"});
        documents = Lists.newArrayList(collection);
        try {
            // The list is serialized into its own buffer first, so the zip's first entry holds the
            // complete object stream.
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                try (ZipOutputStream zos = new ZipOutputStream(baos)) {
                    try (ByteArrayOutputStream objBaos = new ByteArrayOutputStream()) {
                        try (ObjectOutputStream oos = new ObjectOutputStream(objBaos)) {
                            oos.writeObject(documents);
                            ZipFileUtils.writeZipFile(zos, ZIP_DOCUMENT_FILE_NAME, objBaos.toByteArray());
                        }
                    }
                    // Maps each image path already written to the first document that referenced
                    // it, so an image shared by several documents is added to the zip once.
                    Map<String, DocumentEntity> map = new HashMap<>();
                    for (DocumentEntity document : documents) {
                        String relativeLocal = document.getRelativeLocal();
                        String fileName = document.getFileName();
                        // Documents without both a folder and a file name have no content file and
                        // add nothing else to the zip.
                        if (StringUtils.isAnyBlank(relativeLocal, fileName)) {
                            continue;
                        }
                        byte[] fileContent = venusFileEventListener.onReadFileContent(relativeLocal, fileName);
                        ZipFileUtils.writeZipFile(zos, relativeLocal, fileName, fileContent);
                        // Captures the text after the word "images" up to the next closing
                        // parenthesis, so a link such as "(/images/abc/p.png)" yields
                        // "/abc/p.png".
                        String regex = "(?<=images).*?(?=\\))";
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher(new String(fileContent, StandardCharsets.UTF_8));
                        while (m.find()) {
                            String str = m.group();
                            if (map.containsKey(str)) {
                                continue;
                            }
                            map.put(str, document);
                            // Splits at the last slash: "/abc/p.png" gives folder "/abc" and file
                            // "p.png", and splitting on dots gives name "p" and extension "png"
                            // for the image lookup.
                            int index = str.lastIndexOf("/");
                            String imageRelativeLocal = str.substring(0, index);
                            String imageFileName = str.substring(index + 1);
                            String[] arr = imageFileName.split("\\.");
                            byte[] imageBytes = imageViewService.imageQuery(imageRelativeLocal, arr[0], arr[1], null);
                            ZipFileUtils.writeZipFile(zos, imageRelativeLocal, imageFileName, imageBytes);
                        }
                    }
                    // finish writes the zip's central directory into the buffer before its bytes
                    // are taken.
                    zos.finish();
                    return baos.toByteArray();
                }
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Imports a zip made by export inside one transaction; the upload is first written to a
     * temporary file under the configured file root, which is removed in the finally block.
     */
    @Override
    @Transactional
    public void importDoc(MultipartFile file) {
        Validate.notNull(file, "导入的文件为空");
        File tmpFile;
        try {
            tmpFile = FileUtils.writeLocalFile(file.getBytes(), venusProperties.getFileRoot(), "zip");
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(String.format("访问本地磁盘出错：%s", e.getMessage()));
        }
        try (ZipFile zipFile = new ZipFile(tmpFile)) {
            ZipEntry entry = zipFile.getEntry(ZIP_DOCUMENT_FILE_NAME);
            Validate.notNull(entry, "未找到文档文件，请上传正确的文件！！");

            try (InputStream is = zipFile.getInputStream(entry)) {
                // The stream resolves only classes accepted by isImportableClass; any other class
                // in the stream ends the read with an InvalidClassException.
                try (ObjectInputStream ois = new ObjectInputStream(is) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isImportableClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "不支持导入的数据类型");
                        }
                        return super.resolveClass(desc);
                    }
                }) {
                    // The entry is expected to hold the list written by export; an empty list
                    // imports nothing.
                    List<DocumentEntity> documents = (List<DocumentEntity>) ois.readObject();
                    if (CollectionUtils.isEmpty(documents)) {
                        return;
                    }
                    List<DocumentEntity> tree = convert2Tree(documents);
                    importDocs(zipFile, tree, null);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("导入失败，未找到相关类", e);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException("读取文件失败，请重新上传！");
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * Decides which class names the import stream may load. Leading "[" marks are removed; a
     * one-letter remainder is a primitive array such as "[B" and is accepted; "Ljava.lang.String;"
     * becomes "java.lang.String". Names under com.torvevio.nebula., the two java.sql date types,
     * and classes directly in java.lang, java.util or java.math are accepted; a subpackage such as
     * java.util.concurrent is not.
     */
    private static boolean isImportableClass(String className) {
        String name = className;
        boolean array = false;
        while (name.startsWith("[")) {
            name = name.substring(1);
            array = true;
        }
        if (array && name.length() == 1) {
            return true;
        }
        if (array && name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        if (name.startsWith("com.torvevio.nebula.")) {
            return true;
        }
        if ("java.sql.Timestamp".equals(name) || "java.sql.Date".equals(name)) {
            return true;
        }
        int index = name.lastIndexOf('.');
        String packageName = index < 0 ? "" : name.substring(0, index);
        return "java.lang".equals(packageName) || "java.util".equals(packageName) || "java.math".equals(packageName);
    }

    /**
     * @description 文档树导入
     */
    private void importDocs(ZipFile zipFile, List<DocumentEntity> documents, DocumentEntity parent) {
        // Imports one level of the tree under the given parent, null meaning the root level, then
        // recurses into each document's children.
        if (CollectionUtils.isEmpty(documents)) {
            return;
        }
        for (DocumentEntity document : documents) {
            // A document with the same title under the same parent counts as already present: it
            // is reused as the parent for the imported children rather than created again.
            DocumentEntity dbDocument = findByTitleAndParent(document.getTitle(), parent);
            // 若根据title和parent查询不到数据，则表示没有冲突的文档，新建该文档
            if (dbDocument == null) {
                // Clearing the id makes save insert a new row instead of reusing the exported id.
                document.setId(null);
                document.setParent(parent);
                this.createValidation(document);
                documentRepository.save(document);
                this.importDocContent(zipFile, document);
                this.saveEsDocument(document);
                dbDocument = document;
            }
            // Children attach to the existing or newly created document, so imported subtrees
            // merge into trees already in the database.
            if (!CollectionUtils.isEmpty(document.getDocuments())) {
                List<DocumentEntity> children = document.getDocuments().stream().collect(Collectors.toList());
                importDocs(zipFile, children, dbDocument);
            }
        }
    }

    /**
     * @description 导入通用文档内容
     */
    private void importDocContent(ZipFile zipFile, DocumentEntity document) {
        // Copies the exported content file into a new file with a fresh name and folder, after
        // replacing its image links, and keeps the text on the entity so indexing uses it.
        String relativeLocal = document.getRelativeLocal();
        String fileName = document.getFileName();
        if (StringUtils.isAnyBlank(relativeLocal, fileName)) {
            return;
        }
        try {
            byte[] bytes = ZipFileUtils.readZipFile(zipFile, relativeLocal, fileName);
            byte[] newBytes = this.importImage(zipFile, bytes);
            String newFileName = UUID.randomUUID().toString() + "." + MD_FILE_SUFFIX;
            String newRelativeLocal = randomRelativeLocal();
            venusFileEventListener.onSaveFile(newRelativeLocal, newFileName, newFileName, newBytes);
            document.setRelativeLocal(newRelativeLocal);
            document.setFileName(newFileName);
            document.setContent(new String(newBytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(String.format("读取文档内容失败：%s", document.getTitle()), e);
        }
    }

    /**
     * @description 导入文档图片
     */
    private byte[] importImage(ZipFile zipFile, byte[] bytes) {
        // Each image matched by the same pattern as export is read from the zip, saved under a new
        // "/files/" day folder with a UUID name and the original extension, and the matched text
        // is replaced by the new path.
        String regex = "(?<=images).*?(?=\\))";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(new String(bytes, StandardCharsets.UTF_8));
        String content = new String(bytes, StandardCharsets.UTF_8);
        while (m.find()) {
            String str = m.group();
            // As in export, "/abc/p.png" splits into folder "/abc" and file "p.png"; arr[1] is the
            // extension kept for the new name.
            int index = str.lastIndexOf("/");
            String imageRelativeLocal = str.substring(0, index);
            String imageFileName = str.substring(index + 1);
            String[] arr = imageFileName.split("\\.");
            ZipEntry image = ZipFileUtils.getZipEntry(zipFile, imageRelativeLocal, imageFileName);
            InputStream inputStream = null;
            try {
                inputStream = zipFile.getInputStream(image);
                byte[] imageBytes = IOUtils.toByteArray(inputStream);
                String folderName = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String uuid = UUID.randomUUID().toString();
                String fileRename = StringUtils.join(uuid + "." + arr[1]);
                String relativePath = StringUtils.join("/files/", folderName, "/", new Random().nextInt(100) % 10);
                venusFileEventListener.onSaveFile(relativePath, fileRename, fileRename, imageBytes);
                content = content.replace(str, relativePath + "/" + fileRename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Looks up a document by title among the roots when parent is null, or among the children of
     * the parent's id otherwise.
     */
    private DocumentEntity findByTitleAndParent(String title, DocumentEntity parent) {
        DocumentEntity document;
        if (parent == null) {
            document = documentRepository.findByNullParentAndTitle(title);
        } else {
            document = documentRepository.findByParentAndTitle(title, parent.getId());
        }
        return document;
    }

    /**
     * @description 平面结构转换树结构
     */
    private List<DocumentEntity> convert2Tree(List<DocumentEntity> documents) {
        // Indexes the flat list by id; Collectors.toMap throws IllegalStateException if two
        // entries share an id.
        Map<String, DocumentEntity> documentMap = documents.stream()
                .collect(Collectors.toMap(UuidEntity::getId, d -> d));
        Map<String, DocumentEntity> rootMap = new HashMap<>();
        // Each document is added to its parent's child set; a document with no parent, or whose
        // parent is not in the list, becomes a root.
        for (DocumentEntity document : documents) {
            DocumentEntity parent = document.getParent();
            if (parent == null) {
                rootMap.put(document.getId(), document);
                continue;
            }
            DocumentEntity parentDoc = documentMap.get(parent.getId());
            if (parentDoc == null) {
                rootMap.put(document.getId(), document);
                continue;
            }
            // A parent with no child set gets a new one, which is stored back so later children
            // join the same set.
            Set<DocumentEntity> children = parentDoc.getDocuments() == null ? Sets.newHashSet() : parentDoc.getDocuments();
            children.add(document);
            parentDoc.setDocuments(children);
        }
        return Lists.newArrayList(rootMap.values());
    }

    /**
     * @description es document save
     */
    private void saveEsDocument(DocumentEntity document) {
        // When the entity holds no content but points to a file, the file is read so the indexed
        // copy carries the text for keyword search.
        if (StringUtils.isBlank(document.getContent())
                && StringUtils.isNotBlank(document.getRelativeLocal())
                && StringUtils.isNotBlank(document.getFileName())) {
            byte[] bytes = venusFileEventListener.onReadFileContent(document.getRelativeLocal(), document.getFileName());
            document.setContent(new String(bytes, StandardCharsets.UTF_8));
        }
        DocumentEntity documentEs = nebulaToolkitService.copyObjectByWhiteList(document, DocumentEntity.class, null, null, new String[]{});
        documentEsRepository.save(documentEs);
    }

    /**
     * Returns the name of the current authentication, or "admin" when there is no security context
     * or no authentication.
     */
    private String findAccount() {
        SecurityContext securityContext;
        if ((securityContext = SecurityContextHolder.getContext()) == null) {
            return "admin";
        }
        Authentication authentication;
        if ((authentication = securityContext.getAuthentication()) == null) {
            return "admin";
        }
        String account = authentication.getName();
        return account;
    }
}
