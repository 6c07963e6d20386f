import io.atlassian.userbasesearch.client.UserbaseSearchClient;
import io.atlassian.userbasesearch.client.UserbaseSearchClientImpl;

import java.net.URI;
import java.nio.file.Path;

/** Prints a userbase's users and groups. Arguments: base URL, userbase id, issuer, key id, key file. */
public class ListUserbase {
    public static void main(final String[] args) throws Exception {
        try (UserbaseSearchClient client = UserbaseSearchClientImpl.defaultClient(
                URI.create(args[0]), args[2], args[3], Path.of(args[4]).toUri())) {
            client.getAllUsers(args[1]).forEach(u -> System.out.println(u.userName() + " " + u.displayName()));
            client.getAllGroups(args[1]).forEach(g -> System.out.println(g.displayName() + ": " + g.members().size() + " members"));
        }
    }
}
