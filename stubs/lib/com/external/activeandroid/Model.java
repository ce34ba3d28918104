// Stand-in for ActiveAndroid's Model (com.external.activeandroid): the plain base class of the stored protocol classes.
package com.external.activeandroid;

/**
 * Subclasses describe their table with @Table and @Column; query.Delete reads those.
 */
public abstract class Model
{
}
