/*
 * Base reply carrying an integer status and a text message. getResourceClass builds a descriptor
 * named "response" whose factory makes an empty Response and whose attribute map reads and writes
 * both fields under the keys "status" and "message".
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.attribute.IntegerAttribute;
import cn.telvebex.sdk.attribute.StringAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

public class Response extends Resource {

    /**
     * Stays 0 until set, and message stays null.
     */
    private int status;

    private String message;

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public static ResourceClass getResourceClass() {
        // Static, so ListResponse's method of the same name hides this one rather than extending
        // it; the descriptor built there puts in only its own three keys.
        ResourceClass resClass = new ResourceClass(Response.class, "response") {

            @Override
            public Resource factory() {
                return new Response();
            }
        };
        resClass.getAttributes().put("status", new IntegerAttribute() {

            @Override
            public void set(Resource obj, int val) {
                ((Response) obj).status = val;
            }

            @Override
            public int get(Resource obj) {
                return ((Response) obj).status;
            }
        });
        resClass.getAttributes().put("message", new StringAttribute() {

            @Override
            public void set(Resource obj, String val) {
                ((Response) obj).message = val;
            }

            @Override
            public String get(Resource obj) {
                return ((Response) obj).message;
            }
        });
        return resClass;
    }
}
