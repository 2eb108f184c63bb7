/*
 * Spring Boot binds settings under the competence prefix onto this component; its one flag is read
 * from competence.reBindOnRoleUpdate or the relaxed form re-bind-on-role-update.
 */
package com.torvevio.nebula.competence.sdk.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "competence")
public class CompetenceCustomProperties {
    /**
     * Stays true unless configuration overrides it.
     */
    private Boolean reBindOnRoleUpdate = true;

    public Boolean getReBindOnRoleUpdate() {
        return reBindOnRoleUpdate;
    }

    public void setReBindOnRoleUpdate(Boolean reBindOnRoleUpdate) {
        this.reBindOnRoleUpdate = reBindOnRoleUpdate;
    }
}
