/*
 * A Vector holding one page of items, along with the total, the page's start position and the page
 * size. The helpers wrap at either end.
 */
package unnamed;

import java.util.Vector;

// data page
public class PagedList extends Vector {
	public int total;
	public int position;
	public int pageSize;

	public PagedList() {
		new Vector();
	}

	public final int getPrevPageIndex() {

		int pos = position - pageSize; // 后退一页

		// For total 25 and pageSize 10, stepping back from 0 gives 3 pages and start 20.
		if(pos < 0) {
			int pages = total / pageSize; //计算总的页面数

			if(total % pageSize != 0)
				pages += 1;

			pos = Math.max(pages - 1, 0) * pageSize; // 回到最后一页
		}

		return pos;
	}

	public final int getNextPageIndex() {

		int pos = position + pageSize;

		if(pos >= total)
			pos = 0;

		return pos;   //  回到原始位置为0，或下一条位置
	}
}
