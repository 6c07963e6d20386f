// Stand-in for the SCIM group of the identity platform's model.
package com.atlassian.idp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record ScimGroup(String id, String displayName, List<Member> members) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public record Member(String value, String display) {
    }
}
