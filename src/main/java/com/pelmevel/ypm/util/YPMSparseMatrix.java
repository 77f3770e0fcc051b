package com.pelmevel.ypm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: Sparse Matrix class implementation in JAVA.
 */
public class YPMSparseMatrix<C, R, V>
{    
    // <RowIndex, Map<ColIndex, CellValue>>
    Map<R,Map<C,V>> mapByRow = new HashMap<>();
    
    // <ColIndex, Map<RowIndex, CellValue>>
    Map<C,Map<R,V>> mapByColumn = new HashMap<>();
  
    /** Given the Row and Column index value, gives the corresponding cell
     * value.
     * @param rowIndex of the single cell whose value is being retrieved
     * @param colIndex of the single cell whose value is being retrieved
     * @return the cell value (Object).
     */
    public V getCell(R rowIndex, C colIndex){
        // Returns null both for an absent cell and for a cell set to null.
        Map<C,V> colMap = mapByRow.get(rowIndex);
        if(colMap == null) return null;

        return colMap.get(colIndex);
    }

    /**
     * 
     * @param rowIndex
     * @return Map<C,V> of matrix column values for the row @rowIndex
     */
    public Map<C,V> getRow(R rowIndex){
        // The returned map is the one held internally, not a copy, and it is null for a row with
        // no cells. Writing to it does not update the column map.
        return mapByRow.get(rowIndex);
    }
    
    /**
     * 
     * @param colIndex
     * @return Map<R,V> of matrix row values for the colIndex @colIndex
     */
    public Map<R,V> getColumn(C colIndex){
        return mapByColumn.get(colIndex);
    }
    
    /**
     * 
     * @return Set<C> of all the column indices for this Matrix
     */
    public Set<C> getColumnIndices(){
        return mapByColumn.keySet();
    }
    
    /**
     * 
     * @return Set<R> of all the row indices for this Matrix
     */
    public Set<R> getRowIndices(){
        return mapByRow.keySet();
    }

    /**
     * Sets the supplied D value for the cell.
     * @param rowIndex of the single cell whose value is being set.
     * @param colIndex of the single cell whose value is being set.
     * @param dValue Value to be set in the cell.
     */
    public void setCell
        (R rowIndex, 
         C colIndex,
         V dValue
         ){
        
        Map<C,V> colMap = mapByRow.get(rowIndex);
        if(colMap == null) {
            colMap = new HashMap<>();
            mapByRow.put(rowIndex,colMap);
        }
        
        Map<R,V> rowMap = mapByColumn.get(colIndex);
        if(rowMap == null) {
            rowMap = new HashMap<>();
            mapByColumn.put(colIndex,rowMap);
        }
        
        // The same value goes into both maps, and setting an existing cell replaces it in both.
        colMap.put(colIndex,dValue);
        rowMap.put(rowIndex,dValue);
    }

    
    /**
     * Removes a cell from the matrix and ensures that both map collections are
     * in sync.
     * @param rowIndex
     * @param colIndex
     * @return the removedCell
     */
    public V removeCell(R rowIndex, C colIndex){
        V removedCell = null;
        
        Map<C,V> colMap = mapByRow.get(rowIndex);
        if(colMap != null){
            removedCell = colMap.remove(colIndex);
            // An emptied row is dropped so getNumRows counts only rows holding at least one cell;
            // columns are treated the same way below.
            if(colMap.isEmpty()) mapByRow.remove(rowIndex);
        }
        
        Map<R,V> rowMap = mapByColumn.get(colIndex);
        if(rowMap != null){
            rowMap.remove(rowIndex);
            if(rowMap.isEmpty()) mapByColumn.remove(colIndex);
        }
        // The value comes from the row map; it is null when the cell was absent.
        return removedCell;
    }
    
    /**
     *
     * @return the number of rows in the matrix
     */
    public int getNumRows(){
        return mapByRow.size();
    }

    /**
     *
     * @return the number of columns in the matrix
     */
    public int getNumCols(){
        return mapByColumn.size();
    }

    
    /**
     * Logically similar to that of toString method of 2D array in Java.
     * @return string representation of the SparseMatrix
     */
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer(500);

        buffer.append("\n--- BEGIN PRINT MATRIX ---\n\t");

        // Column order is captured once so every row prints its cells under the matching headers.
        // A cell that is absent from a row prints as "null".
        List<C> colIndices = new ArrayList<>(mapByColumn.size());
        Iterator<C> colIter = mapByColumn.keySet().iterator();
        while(colIter.hasNext()){
            // Print Col Headers
            C colIndex = colIter.next();
            buffer.append("\t");
            buffer.append(colIndex);
            colIndices.add(colIndex);
        }

        Iterator<Map.Entry<R,Map<C,V>>> rowIter = mapByRow.entrySet().iterator();
        while(rowIter.hasNext()){
            Map.Entry<R,Map<C,V>> anEntry = rowIter.next();
            R rowIndex = anEntry.getKey();
            Map<C,V> colMap = anEntry.getValue();

            buffer.append("\n");
            buffer.append(rowIndex);

            Iterator<C> valueColIter = colIndices.iterator();
            while(valueColIter.hasNext()){
                C colIndex = valueColIter.next();
                V value = colMap.get(colIndex);
                buffer.append("\t");
                buffer.append(value);
            }
        }

        buffer.append("\n");
        buffer.append("--- END PRINT MATRIX ---\n");

        return buffer.toString();
    }
}
