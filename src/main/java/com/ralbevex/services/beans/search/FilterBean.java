package com.ralbevex.services.beans.search;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.search.data.ResultRow;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Filter applied to search results.
 * 
 *
 */
@Exported
public interface FilterBean
{
    /**
     * The implementation of this method should iterate over <code>results</code> and remove the ResultRow elements
     * that do not pass the filter. All elements retained in <code>results</code> shall pass this filtering operation.
     * <p>
     * CAUTION: Implementation of this method should check if <code>results</code> is a modifiable list. 
     * If not, it should copy the constructs to a local variable and work on construct duplicate if a modifiable list.
     * <p>
     * @param results
     * @return construct on which filter is successfully applied.
     * @throws DataException may be thrown in case the attributes referred to by the search results are not accessible 
     * or conditional evaluation of the attributes encounters an error 
     */
    List<ResultRow> filter (List<ResultRow> results) throws DataException;
}
