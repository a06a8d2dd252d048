package app.settings;

/**
 * A clock setting handed to ServiceImpl (one for wall time, one for elapsed time).
 */
public interface Settings2 {
}
