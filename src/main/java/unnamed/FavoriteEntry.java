package unnamed;

/**
 * A favourite: a map point kept in the record store under its record id (key), with the name the
 * user gave it in label.
 */
public final class FavoriteEntry extends MapPoint
{
    public String key;

    public FavoriteEntry(String name, int x, int y, short group, short icon, short type)
    {
        super(name, x, y, group, icon, type);
    }

    /**
     * The record text in the layout that addFavorite writes and loadFavorites reads.
     */
    public final String serialize()
    {
        // Fields in order: F, label, name, iconIndex, level, gridX, gridY, worldX, worldY. A ';'
        // inside label or name would shift every later field.
        return new StringBuffer("F;").append(label).append(";").append(name).append(";").append(iconIndex).append(";").append(level)
                .append(";").append(gridX).append(";").append(gridY).append(";").append(worldX).append(";").append(worldY).toString();
    }
}
