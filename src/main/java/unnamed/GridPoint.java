/*
 * Mutable pair of integer grid coordinates, set by the constructor.
 */
package unnamed;

public final class GridPoint
{
  public int gridX;
  public int gridY;
  public GridPoint(int x, int y, short id)
  {
    this.gridX = x;
    this.gridY = y;
  }
}
