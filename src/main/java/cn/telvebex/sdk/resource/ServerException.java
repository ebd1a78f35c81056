package cn.telvebex.sdk.resource;

import cn.telvebex.sdk.response.Response;

/**
 * An error reply from the server, with its status and message.
 */
public class ServerException extends Response {

    public static ResourceClass getResourceClass() {
        ResourceClass resClass = new ResourceClass(ServerException.class, "ServerException") {

            @Override
            public Resource factory() {
                return new ServerException();
            }
        };
        // Copies Response's attributes as they are now. Attributes Response gains later are not
        // seen here.
        resClass.getAttributes().putAll(Response.getResourceClass().getAttributes());
        return resClass;
    }
}
