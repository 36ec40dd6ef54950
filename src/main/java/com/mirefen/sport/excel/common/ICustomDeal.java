package com.mirefen.sport.excel.common;

import java.util.List;

/**
 * Extra processing of the imported rows, run on the import's worker thread.
 */
public interface ICustomDeal {
    void customDealDataOnSubThread(List list);
}
