/*
 * Declares reading every SCIM user or group of a userbase as a stream, with failures as a checked
 * exception; callers close instances when finished.
 */
package io.atlassian.userbasesearch.client;

import com.atlassian.idp.model.ScimGroup;
import com.atlassian.idp.model.ScimUser;

import io.atlassian.userbasesearch.client.exceptions.UserbaseSearchRequestException;

import java.util.stream.Stream;

public interface UserbaseSearchClient extends AutoCloseable {
    Stream<ScimUser> getAllUsers(final String userbaseId) throws UserbaseSearchRequestException;
    Stream<ScimGroup> getAllGroups(final String userbaseId) throws UserbaseSearchRequestException;
}
