DELETE FROM Score;
UPDATE Student SET TotalGetScore = NULL, TotalGetLevel = NULL, TotalAddScore = NULL, GroupNo = NULL, GroupIndex = NULL, GroupCode = NULL;
