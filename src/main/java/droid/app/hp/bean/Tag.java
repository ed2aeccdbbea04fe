package droid.app.hp.bean;

/**
 * A tag cell of a tab container.
 */
public class Tag extends Entity {
}
