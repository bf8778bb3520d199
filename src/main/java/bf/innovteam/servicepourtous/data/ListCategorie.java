/*
 * Declares an empty class with no fields or methods.
 */
package bf.innovteam.servicepourtous.data;

public class ListCategorie {

}
