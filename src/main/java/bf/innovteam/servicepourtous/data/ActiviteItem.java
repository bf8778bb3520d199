/*
 * Pairs an ActiviteData with an int type fixed at construction. The data can be replaced later,
 * and the class is Serializable with a fixed serialVersionUID.
 */
package bf.innovteam.servicepourtous.data;

import java.io.Serializable;

public class ActiviteItem implements Serializable {
	private static final long serialVersionUID = 3L;
	
	private int type;
	private ActiviteData data;

	public ActiviteItem(ActiviteData data, int type) {
		this.type = type;
		this.data = data;
	}
	public ActiviteData getData() {
		return data;
	}
	public void setData(ActiviteData data) {
		this.data = data;
	}
	public int getType() {
		return type;
	} 

	
}
