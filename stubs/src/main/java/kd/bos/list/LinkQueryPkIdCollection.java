/* Stand-in for the platform's primary keys a list was opened to show (link query). */
package kd.bos.list;

import java.util.ArrayList;

public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {

    private static final long serialVersionUID = 1L;
}
