-- Stand-in for the target database server, which can't be had: what that server has and
-- PostgreSQL lacks, as far as the driver and the test programs use it. Loaded by kbserver.

-- large-object columns hold the object's id
create domain blob as oid;
create domain clob as oid;

-- the qualifier of an interval typmod, e.g. 'YEAR', 'DAY TO SECOND'; null when it has none.
-- range = (typmod >> 16) & 0x7FFF, one bit per field: MONTH 1, YEAR 2, DAY 3, HOUR 10, MINUTE 11, SECOND 12
create function sys_interval_type(typmod integer) returns text language sql immutable strict as $$
  select case when cardinality(a) = 1 then a[1] else a[1] || ' TO ' || a[cardinality(a)] end
  from (select array_agg(f order by n) a
        from (values (1, 'YEAR', 2), (2, 'MONTH', 1), (3, 'DAY', 3),
                     (4, 'HOUR', 10), (5, 'MINUTE', 11), (6, 'SECOND', 12)) v(n, f, b)
        where typmod >= 0 and (typmod >> 16) & 32767 <> 32767
          and (typmod >> (16 + b)) & 1 = 1) s
$$;
