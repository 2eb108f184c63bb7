/*
 * Thin service over ButtonRepository: paged button search with a default page, and batch lookup by
 * id.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.competence.local.dto.ButtonDto;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.repository.ButtonRepository;
import com.torvevio.nebula.competence.local.service.ButtonService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ButtonServiceImpl implements ButtonService {

    @Autowired
    private ButtonRepository buttonRepository;

    @Override
    public Page<ButtonEntity> findByConditions(ButtonDto buttonVo, Pageable pageable) {
        if (pageable == null) {
            // Without paging input, the first page of 50 rows is used.
            pageable = PageRequest.of(0, 50);
        }
        // The repository takes the pageable first and the filter second, the reverse of this
        // method's order.
        return buttonRepository.findByConditions(pageable, buttonVo);
    }

    @Override
    public List<ButtonEntity> findByIds(List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            // Null or empty ids return a new empty list without querying the repository.
            return new ArrayList<>(0);
        }
        return buttonRepository.findByIds(ids);
    }
}
