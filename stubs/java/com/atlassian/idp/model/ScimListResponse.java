// Stand-in for the SCIM list response of the identity platform's model.
package com.atlassian.idp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScimListResponse<T> {
    public static final TypeReference<ScimListResponse<ScimUser>> USER_TYPE_REFERENCE = new TypeReference<>() {};
    public static final TypeReference<ScimListResponse<ScimGroup>> GROUP_TYPE_REFERENCE = new TypeReference<>() {};

    @JsonProperty("Resources")
    private List<T> resources;

    public List<T> getResources() {
        return resources;
    }
}
