/*
 * Holds the paging counters of a list reply on top of the status and message inherited from
 * Response. getResourceClass describes these counters so that a generic reader can create a
 * ListResponse through the factory and fill each counter by its attribute key. The public getters
 * replace unset counters with defaults, while the attribute accessors read the raw fields.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.attribute.IntegerAttribute;
import cn.telvebex.sdk.attribute.LongAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

public class ListResponse extends Response {

    /**
     * The three counters are boxed so a value never set stays null, which the getters turn into
     * defaults: 0 rows, 1 page, page 1.
     */
    private Long totalRows;

    private Integer pageCount;

    private Integer currentPage;

    public void setTotalRows(Long totalRows) {
        this.totalRows = totalRows;
    }

    public Long getTotalRows() {
        return totalRows == null ? 0 : totalRows;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public Integer getPageCount() {
        return pageCount == null ? 1 : pageCount;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getCurrentPage() {
        return currentPage == null ? 1 : currentPage;
    }

    public static ResourceClass getResourceClass() {
        ResourceClass resClass = new ResourceClass(ListResponse.class, "ListResponse") {

            @Override
            public Resource factory() {
                return new ListResponse();
            }
        };
        resClass.getAttributes().put("totalRows", new LongAttribute() {

            @Override
            public void set(Resource obj, long val) {
                ((ListResponse) obj).totalRows = Long.valueOf(val);
            }

            @Override
            public long get(Resource obj) {
                // Unboxes the raw field with no default, so set must have run first; a null field
                // throws NullPointerException here.
                return ((ListResponse) obj).totalRows;
            }
        });
        // This key is all lower case, unlike the field name and the other two keys, so the
        // attribute map finds this counter only under "pagecount".
        resClass.getAttributes().put("pagecount", new IntegerAttribute() {

            @Override
            public void set(Resource obj, int val) {
                ((ListResponse) obj).pageCount = Integer.valueOf(val);
            }

            @Override
            public int get(Resource obj) {
                return ((ListResponse) obj).pageCount;
            }
        });
        resClass.getAttributes().put("currentPage", new IntegerAttribute() {

            @Override
            public void set(Resource obj, int val) {
                ((ListResponse) obj).currentPage = Integer.valueOf(val);
            }

            @Override
            public int get(Resource obj) {
                return ((ListResponse) obj).currentPage;
            }
        });
        return resClass;
    }

}
