UPDATE OR IGNORE Score SET ProjectName = '跳绳' WHERE ProjectName = '一分钟跳绳';
UPDATE OR IGNORE Score SET ProjectName = '仰卧起坐' WHERE ProjectName = '一分钟仰卧起坐';
UPDATE OR IGNORE Score SET ProjectName = '50米×8往返跑' WHERE ProjectName = '50米x8往返跑';
UPDATE OR IGNORE Score SET ProjectName = '体重指数(BMI)' WHERE ProjectName = 'BMI';
