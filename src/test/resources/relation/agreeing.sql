-- Bank 1002 of org 2 ends at 40 in this tenant too (on top of tenants.sql): its end balances agree with the sub-tenant's.
UPDATE t_gl_balance SET fdebitlocal = 40, fendlocal = 40 WHERE fid = 2;
