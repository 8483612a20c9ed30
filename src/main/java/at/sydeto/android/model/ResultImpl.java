/*
 * Empty abstract base that lets localisation and estate results share one list element type.
 */
package at.sydeto.android.model;

public abstract class ResultImpl implements ResultModel {

}
