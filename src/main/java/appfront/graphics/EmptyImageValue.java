/*
 * Image value with no backing resources, used for the shared transparent placeholder.
 */
package appfront.graphics;

class EmptyImageValue extends ImageValue {

  @Override
  public void dispose() {
  }
}
