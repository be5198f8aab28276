/*
 * Cursor contract over TxNode entries: current, next, previous, position, total, title, label,
 * attributes and refresh.
 */
package unnamed;

import java.util.Hashtable;

public interface DataSource {
  int getIndex();

  void refresh();

  TxNode getCurrent();

  String getTitle();

  TxNode getNext();

  Hashtable getAttributes();

  int getTotal();

  String getLabel();

  TxNode getPrevious();
}
