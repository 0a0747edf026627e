/*
 * Generic create, read, update and delete contract for entities of type T with keys of type K.
 */
package com.ralbevex.crawler.remote.dao;

public interface BaseDao<T, K> {
    T read(K id);

    T create(T t);

    T update(T t);

    boolean delete(T t);
    
    boolean deleteById(K id);
}
