// Stand-in for the SCIM user of the identity platform's model.
package com.atlassian.idp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record ScimUser(String id, String userName, String displayName) {
}
